package com.normerio.hsjpki.crypto;

/**
 * 알고리즘 파라미터가 올바르지 않을 때 발생한다.
 */
public class InvalidAlgorithmParameterException extends InvalidKeyException {
    public InvalidAlgorithmParameterException(String message) {
        super(message);
    }
}
