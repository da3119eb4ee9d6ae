/*
 * Delegates the subject alternative name extension wholly to GeneralNames: init parses the value
 * into one, and encoding and printing are left to that object.
 */
package com.normerio.hsjpki.pki.x509.exts;

import com.normerio.hsjpki.pki.asn1.ASN1;
import com.normerio.hsjpki.pki.asn1.GeneralNames;
import com.normerio.hsjpki.pki.asn1.ObjectID;
import com.normerio.hsjpki.pki.x509.X509BasicExtension;
import com.normerio.hsjpki.pki.x509.X509ExtensionException;

/**
 * SubjectAltName ::= GeneralNames
 */
public class SubjectAltName extends X509BasicExtension {
	public static final ObjectID OID = new ObjectID("2.5.29.17", "SubjectAltName");

	private GeneralNames names;

	@Override
	public ObjectID getObjectID() {
		return OID;
	}

	@Override
	public void init(ASN1 value) throws X509ExtensionException {
		try {
			// Any failure inside GeneralNames is rewrapped with the extension's name.
			names = new GeneralNames(value);
		} catch (Exception e) {
			throw new X509ExtensionException("SubjectAltName: " + e);
		}
	}

	@Override
	public ASN1 toASN1Object() {
		// names is set only by a successful init, so this method and toString need init to have
		// run first.
		return names.toASN1();
	}

	@Override
	public String toString() {
		return names.toString();
	}
}
