package com.normerio.hsjpki.crypto.spec;

import com.normerio.hsjpki.crypto.CipherException;

/**
 * 키 스펙이 올바르지 않을 때 발생한다.
 */
public class InvalidKeySpecException extends CipherException {
    public InvalidKeySpecException(String message) {
        super(message);
    }
}
