/*
 * Holds the subject key identifier extension as raw bytes taken from an OCTET STRING value. It
 * writes them back as an OCTET STRING and prints them as colon-separated hex through ArrayUtils.
 */
package com.normerio.hsjpki.pki.x509.exts;

import com.normerio.hsjpki.pki.asn1.ASN1;
import com.normerio.hsjpki.pki.asn1.ObjectID;
import com.normerio.hsjpki.pki.asn1.OctetString;
import com.normerio.hsjpki.pki.util.ArrayUtils;
import com.normerio.hsjpki.pki.x509.X509BasicExtension;
import com.normerio.hsjpki.pki.x509.X509ExtensionException;

/**
 * SubjectKeyIdentifier ::= KeyIdentifier (OCTET STRING)
 */
public class SubjectKeyID extends X509BasicExtension {
	public static final ObjectID OID = new ObjectID("2.5.29.14", "SubjectKeyIdentifier");

	private byte[] keyIdentifier;

	@Override
	public ObjectID getObjectID() {
		return OID;
	}

	@Override
	public void init(ASN1 value) throws X509ExtensionException {
		try {
			// A value of another ASN.1 type fails this cast, which surfaces as an
			// X509ExtensionException.
			keyIdentifier = ((OctetString) value).toByteArray();
		} catch (Exception e) {
			throw new X509ExtensionException("SubjectKeyIdentifier: " + e);
		}
	}

	@Override
	public ASN1 toASN1Object() {
		return new OctetString(keyIdentifier);
	}

	@Override
	public String toString() {
		// keyIdentifier stays null until init succeeds.
		return ArrayUtils.toColonHex(keyIdentifier);
	}
}
