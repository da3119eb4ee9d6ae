/*
 * Holds the certificatePolicies extension as PolicyInfo objects, one per element of the SEQUENCE.
 * init parses each one, and toASN1Object re-encodes them in order through PolicyInfo.encode, so
 * init must run before encoding or printing.
 */
package com.normerio.hsjpki.pki.x509.exts;

import com.normerio.hsjpki.pki.asn1.ASN1;
import com.normerio.hsjpki.pki.asn1.ObjectID;
import com.normerio.hsjpki.pki.asn1.PolicyInfo;
import com.normerio.hsjpki.pki.asn1.SEQUENCE;
import com.normerio.hsjpki.pki.x509.X509BasicExtension;
import com.normerio.hsjpki.pki.x509.X509ExtensionException;

/**
 * certificatePolicies ::= SEQUENCE SIZE (1..MAX) OF PolicyInformation
 */
public class CertificatePolicies extends X509BasicExtension {
	public static final ObjectID OID = ObjectID.idCertificatePolicies;

	private PolicyInfo[] policies;

	@Override
	public ObjectID getObjectID() {
		return OID;
	}

	@Override
	public void init(ASN1 value) throws X509ExtensionException {
		try {
			// An empty SEQUENCE yields an empty array. A failure parsing any policy rejects the
			// whole value, wrapped with the extension name.
			policies = new PolicyInfo[value.countComponents()];
			for (int i = 0; i < policies.length; i++)
				policies[i] = new PolicyInfo(value.getComponentAt(i));
		} catch (Exception e) {
			throw new X509ExtensionException("CertificatePolicies: " + e);
		}
	}

	@Override
	public ASN1 toASN1Object() {
		SEQUENCE seq = new SEQUENCE();
		for (int i = 0; i < policies.length; i++)
			seq.addComponent(policies[i].encode());
		return seq;
	}

	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();
		// Policies are printed one per line, with no trailing newline.
		for (int i = 0; i < policies.length; i++)
			sb.append(i > 0 ? "\n" : "").append(policies[i]);
		return sb.toString();
	}
}
