package com.normerio.hsjpki.pki.x509;

import com.normerio.hsjpki.pki.asn1.ObjectID;

/**
 * The stored value of one extension failed to initialize its extension object. The message names
 * the extension and its criticality.
 */
public class X509ExtensionInitException extends X509ExtensionException {
	public X509ExtensionInitException(ObjectID oid, boolean critical, String msg) {
		super(oid + (critical ? " (critical): " : ": ") + msg);
	}
}
