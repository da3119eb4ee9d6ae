/*
 * Holds an extension's OID, criticality and a decoding error message in place of a usable value.
 * Both init and toASN1Object throw that message, so the object can be listed and printed but never
 * decoded or encoded.
 */
package com.normerio.hsjpki.pki.x509.exts;

import com.normerio.hsjpki.pki.asn1.ASN1;
import com.normerio.hsjpki.pki.asn1.ObjectID;
import com.normerio.hsjpki.pki.x509.X509BasicExtension;
import com.normerio.hsjpki.pki.x509.X509ExtensionException;

/**
 * Stands in a listing for an extension whose value failed to decode, carrying the error message.
 */
public class ErrorExtension extends X509BasicExtension {
	private ObjectID oid;
	private String message;

	public ErrorExtension(ObjectID oid, boolean critical, String message) {
		this.oid = oid;
		this.message = message;
		setCritical(critical);
	}

	@Override
	public ObjectID getObjectID() {
		return oid;
	}

	@Override
	public void init(ASN1 value) throws X509ExtensionException {
		throw new X509ExtensionException(message);
	}

	@Override
	public ASN1 toASN1Object() throws X509ExtensionException {
		throw new X509ExtensionException(message);
	}

	@Override
	public String toString() {
		// The message is printed after a fixed label.
		return "오류: " + message;
	}
}
