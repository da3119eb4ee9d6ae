package com.normerio.hsjpki.crypto;

/**
 * 요청한 알고리즘이 구현되어 있지 않거나 그 구현 클래스를 만들 수 없을 때 발생한다.
 */
public class AlgorithmException extends NoSuchAlgorithmException2 {
    public AlgorithmException() {
        super();
    }

    public AlgorithmException(String message) {
        super(message);
    }
}
