package com.normerio.hsjpki.pki.x509;

/**
 * An X.509 extension that can't be decoded or encoded.
 */
public class X509ExtensionException extends Exception {
	public X509ExtensionException(String msg) {
		super(msg);
	}
}
