package com.normerio.hsjpki.crypto.cert;

import com.normerio.hsjpki.crypto.CipherException;

/**
 * 인증서 폐지 목록(CRL)을 다루는 중 오류가 있을 때 발생한다.
 */
public class CRLException extends CipherException {
    public CRLException(String message) {
        super(message);
    }
}
