/*
 * Holds the AuthorityInfoAccess extension as an array of AccessDescription objects, one per
 * element of the decoded SEQUENCE. init builds the array, and toASN1Object rebuilds a SEQUENCE
 * from it in the same order. The array is set only in init, so init must run before encoding or
 * printing.
 */
package com.normerio.hsjpki.pki.x509.exts;

import com.normerio.hsjpki.pki.asn1.ASN1;
import com.normerio.hsjpki.pki.asn1.AccessDescription;
import com.normerio.hsjpki.pki.asn1.ObjectID;
import com.normerio.hsjpki.pki.asn1.SEQUENCE;
import com.normerio.hsjpki.pki.x509.X509BasicExtension;
import com.normerio.hsjpki.pki.x509.X509ExtensionException;

/**
 * AuthorityInfoAccessSyntax ::= SEQUENCE SIZE (1..MAX) OF AccessDescription
 */
public class AuthorityInfoAccess extends X509BasicExtension {
	public static final ObjectID OID = new ObjectID("1.3.6.1.5.5.7.1.1", "AuthorityInfoAccess");

	private AccessDescription[] descriptions;

	@Override
	public ObjectID getObjectID() {
		return OID;
	}

	@Override
	public void init(ASN1 value) throws X509ExtensionException {
		try {
			// The array is sized from the component count, so an empty SEQUENCE gives an empty
			// array. Any element that fails to parse aborts the whole init with one wrapped
			// exception.
			descriptions = new AccessDescription[value.countComponents()];
			for (int i = 0; i < descriptions.length; i++)
				descriptions[i] = new AccessDescription(value.getComponentAt(i));
		} catch (Exception e) {
			throw new X509ExtensionException("AuthorityInfoAccess: " + e);
		}
	}

	@Override
	public ASN1 toASN1Object() {
		SEQUENCE seq = new SEQUENCE();
		for (int i = 0; i < descriptions.length; i++)
			seq.addComponent(descriptions[i].toASN1());
		return seq;
	}

	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < descriptions.length; i++)
			sb.append(i > 0 ? "\n" : "").append(descriptions[i]);
		return sb.toString();
	}
}
