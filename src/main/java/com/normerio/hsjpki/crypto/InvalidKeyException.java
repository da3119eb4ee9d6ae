package com.normerio.hsjpki.crypto;

/**
 * 키 또는 알고리즘 파라미터가 올바르지 않을 때 발생한다.
 */
public class InvalidKeyException extends KeyException {
    public InvalidKeyException(String message) {
        super(message);
    }
}
