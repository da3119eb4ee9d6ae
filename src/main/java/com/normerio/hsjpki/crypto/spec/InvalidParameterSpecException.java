package com.normerio.hsjpki.crypto.spec;

import com.normerio.hsjpki.crypto.CipherException;

/**
 * 파라미터 스펙이 올바르지 않을 때 발생한다.
 */
public class InvalidParameterSpecException extends CipherException {
    public InvalidParameterSpecException(String message) {
        super(message);
    }
}
