package com.normerio.hsjpki.crypto;

/**
 * 복호화한 데이터의 패딩이 올바르지 않을 때 발생한다.
 */
public class BadPaddingException extends CipherException {
    public BadPaddingException(String message) {
        super(message);
    }
}
