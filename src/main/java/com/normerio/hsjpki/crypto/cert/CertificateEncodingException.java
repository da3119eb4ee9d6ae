package com.normerio.hsjpki.crypto.cert;

/**
 * 인증서를 인코딩하는 중 오류가 있을 때 발생한다.
 */
public class CertificateEncodingException extends CertPathException {
    public CertificateEncodingException(String message) {
        super(message);
    }
}
