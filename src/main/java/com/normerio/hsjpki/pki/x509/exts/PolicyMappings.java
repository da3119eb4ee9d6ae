/*
 * Wraps the X.509 policy mappings extension as an array of PolicyMapping pairs.
 * SEQUENCE.parseElements decodes the array in one step, and it is encoded back as a SEQUENCE of
 * the same array.
 */
package com.normerio.hsjpki.pki.x509.exts;

import com.normerio.hsjpki.pki.asn1.ASN1;
import com.normerio.hsjpki.pki.asn1.ObjectID;
import com.normerio.hsjpki.pki.asn1.PolicyMapping;
import com.normerio.hsjpki.pki.asn1.SEQUENCE;
import com.normerio.hsjpki.pki.x509.X509BasicExtension;
import com.normerio.hsjpki.pki.x509.X509ExtensionException;

/**
 * PolicyMappings ::= SEQUENCE SIZE (1..MAX) OF SEQUENCE { issuerDomainPolicy, subjectDomainPolicy }
 */
public class PolicyMappings extends X509BasicExtension {
	public static final ObjectID OID = new ObjectID("2.5.29.33", "PolicyMappings");

	private PolicyMapping[] mappings;

	@Override
	public ObjectID getObjectID() {
		return OID;
	}

	@Override
	public void init(ASN1 value) throws X509ExtensionException {
		try {
			// The cast expects parseElements to return an array of the requested element class;
			// any decoding error is rewrapped below with the extension's name.
			mappings = (PolicyMapping[]) SEQUENCE.parseElements(value, PolicyMapping.class);
		} catch (Exception e) {
			throw new X509ExtensionException("PolicyMappings: " + e);
		}
	}

	@Override
	public ASN1 toASN1Object() throws X509ExtensionException {
		try {
			// mappings stays null until init succeeds.
			return new SEQUENCE(mappings);
		} catch (Exception e) {
			throw new X509ExtensionException(e.getMessage());
		}
	}

	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();
		// Entries are joined with newlines, with no trailing one. The length is read directly, so
		// init must have set mappings first.
		for (int i = 0; i < mappings.length; i++)
			sb.append(i > 0 ? "\n" : "").append(mappings[i]);
		return sb.toString();
	}
}
