/*
 * Keeps the CRLNumber extension as one BigInteger, taken from the INTEGER value in init and
 * wrapped in a new INTEGER by toASN1Object.
 */
package com.normerio.hsjpki.pki.x509.exts;

import com.normerio.hsjpki.pki.asn1.ASN1;
import com.normerio.hsjpki.pki.asn1.INTEGER;
import com.normerio.hsjpki.pki.asn1.ObjectID;
import com.normerio.hsjpki.pki.x509.X509BasicExtension;
import com.normerio.hsjpki.pki.x509.X509ExtensionException;

import java.math.BigInteger;

/**
 * CRLNumber ::= INTEGER (0..MAX)
 */
public class CRLNumber extends X509BasicExtension {
	public static final ObjectID OID = new ObjectID("2.5.29.20", "CRLNumber");

	private BigInteger number;

	@Override
	public ObjectID getObjectID() {
		return OID;
	}

	@Override
	public void init(ASN1 value) throws X509ExtensionException {
		try {
			// A value that isn't an INTEGER fails the cast, which is caught and rethrown as an
			// X509ExtensionException naming the extension.
			number = (BigInteger) ((INTEGER) value).getValue();
		} catch (Exception e) {
			throw new X509ExtensionException("CRLNumber: " + e);
		}
	}

	@Override
	public ASN1 toASN1Object() {
		return new INTEGER(number);
	}

	@Override
	public String toString() {
		return String.valueOf(number);
	}
}
