package com.normerio.hsjpki.crypto;

/**
 * 입력 데이터의 길이가 블록 크기에 맞지 않을 때 발생한다.
 */
public class IllegalBlockSizeException extends CipherException {
    public IllegalBlockSizeException(String message) {
        super(message);
    }
}
