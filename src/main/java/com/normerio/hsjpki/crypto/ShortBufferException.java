package com.normerio.hsjpki.crypto;

/**
 * 출력 버퍼가 결과를 담기에 부족할 때 발생한다.
 */
public class ShortBufferException extends CRLException {
    public ShortBufferException(String message) {
        super(message);
    }
}
