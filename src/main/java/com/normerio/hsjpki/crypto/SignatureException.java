package com.normerio.hsjpki.crypto;

/**
 * 서명 생성 또는 검증 중 오류가 있을 때 발생한다.
 */
public class SignatureException extends CipherException {
    public SignatureException(String message) {
        super(message);
    }
}
