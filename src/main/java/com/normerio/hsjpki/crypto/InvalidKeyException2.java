package com.normerio.hsjpki.crypto;

/**
 * 키의 형식이나 내용이 올바르지 않을 때 발생한다.
 */
public class InvalidKeyException2 extends InvalidKeyException {
    public InvalidKeyException2(String message) {
        super(message);
    }
}
