/*
 * Holds a static session reference, which starts null and is returned as is.
 */
package com.minevo.cert;

public class CertSecureSession {

	protected static CertSecureSession session = null;

	public static CertSecureSession getInstance() {
		return session;
	}
}
