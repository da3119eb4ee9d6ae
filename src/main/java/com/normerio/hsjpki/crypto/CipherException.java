package com.normerio.hsjpki.crypto;

/**
 * 암호 기능에서 발생하는 모든 예외의 상위 클래스.
 */
public class CipherException extends Exception {
    public CipherException() {
        super();
    }

    public CipherException(String message) {
        super(message);
    }
}
