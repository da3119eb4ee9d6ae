package com.normerio.hsjpki.crypto;

/**
 * 지원하지 않는 패딩 방식을 요청했을 때 발생한다.
 */
public class ParameterException extends CipherException {
    public ParameterException(String message) {
        super(message);
    }
}
