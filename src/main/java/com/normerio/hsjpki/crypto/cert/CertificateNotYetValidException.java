package com.normerio.hsjpki.crypto.cert;

/**
 * 인증서의 유효기간이 아직 시작되지 않았을 때 발생한다.
 */
public class CertificateNotYetValidException extends CertPathException {
    public CertificateNotYetValidException() {
        super();
    }

    public CertificateNotYetValidException(String message) {
        super(message);
    }
}
