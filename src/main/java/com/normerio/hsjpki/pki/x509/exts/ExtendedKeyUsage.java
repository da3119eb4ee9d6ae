/*
 * Keeps the ExtendedKeyUsage extension as the array of purpose OIDs found in the SEQUENCE.
 * toASN1Object puts the same ObjectID objects back in a new SEQUENCE in order, and toString joins
 * their display names with commas.
 */
package com.normerio.hsjpki.pki.x509.exts;

import com.normerio.hsjpki.pki.asn1.ASN1;
import com.normerio.hsjpki.pki.asn1.ObjectID;
import com.normerio.hsjpki.pki.asn1.SEQUENCE;
import com.normerio.hsjpki.pki.x509.X509BasicExtension;
import com.normerio.hsjpki.pki.x509.X509ExtensionException;

/**
 * ExtKeyUsageSyntax ::= SEQUENCE SIZE (1..MAX) OF KeyPurposeId (OBJECT IDENTIFIER)
 */
public class ExtendedKeyUsage extends X509BasicExtension {
	public static final ObjectID OID = new ObjectID("2.5.29.37", "ExtendedKeyUsage");

	private ObjectID[] keyPurposeIds;

	@Override
	public ObjectID getObjectID() {
		return OID;
	}

	@Override
	public void init(ASN1 value) throws X509ExtensionException {
		try {
			keyPurposeIds = new ObjectID[value.countComponents()];
			for (int i = 0; i < keyPurposeIds.length; i++)
				keyPurposeIds[i] = (ObjectID) value.getComponentAt(i);
		} catch (Exception e) {
			throw new X509ExtensionException("ExtendedKeyUsage: " + e);
		}
	}

	@Override
	public ASN1 toASN1Object() {
		SEQUENCE seq = new SEQUENCE();
		// init must have run, as the array is set only there.
		for (int i = 0; i < keyPurposeIds.length; i++)
			seq.addComponent(keyPurposeIds[i]);
		return seq;
	}

	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < keyPurposeIds.length; i++)
			sb.append(i > 0 ? ", " : "").append(keyPurposeIds[i].getDisplayName());
		return sb.toString();
	}
}
