package com.normerio.hsjpki.crypto.cert;

import com.normerio.hsjpki.crypto.CipherException;

/**
 * 인증서를 다루는 중 오류가 있을 때 발생한다.
 */
public class CertPathException extends CipherException {
    public CertPathException() {
        super();
    }

    public CertPathException(String message) {
        super(message);
    }
}
