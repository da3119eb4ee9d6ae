/*
 * Exposes two checks from one CertHashVerifier. verify forwards to matches and returns its answer,
 * while verifyStrict forwards to verifyWithCertificate and lets its exceptions through.
 */
package com.normerio.hsjpki.wrapper;

import com.normerio.hsjpki.common.util.CertHashVerifier;

public final class Verifier {
	private CertHashVerifier delegate;
	public boolean verify(byte[] data, byte[] expected, byte[] certData) {
		return delegate.matches(data, expected, certData);
	}
	public boolean verifyStrict(byte[] data, byte[] expected, byte[] certData) throws Exception {
		return delegate.verifyWithCertificate(data, expected, certData);
	}
	public Verifier() {
		delegate = new CertHashVerifier();
	}
}
