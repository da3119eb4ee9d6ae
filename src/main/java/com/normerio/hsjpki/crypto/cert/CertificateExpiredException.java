/*
 * Checked exception under CertPathException, created with or without a message.
 */
package com.normerio.hsjpki.crypto.cert;

/**
 * 인증서의 유효기간이 지났을 때 발생한다.
 */
public class CertificateExpiredException extends CertPathException {
    public CertificateExpiredException() {
        super();
    }

    public CertificateExpiredException(String message) {
        super(message);
    }
}
