package com.normerio.hsjpki.crypto;

/**
 * 키와 관련된 예외의 상위 클래스.
 */
public class KeyException extends CipherException {
    public KeyException(String message) {
        super(message);
    }
}
