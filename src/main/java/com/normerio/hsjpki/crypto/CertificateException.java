package com.normerio.hsjpki.crypto;

/**
 * 지정한 제공자(provider)를 찾을 수 없을 때 발생한다.
 */
public class CertificateException extends CipherException {
    public CertificateException(String message) {
        super(message);
    }
}
