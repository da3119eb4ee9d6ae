package com.normerio.hsjpki.crypto;

/**
 * 요청한 알고리즘을 찾을 수 없을 때의 예외 (AlgorithmException의 상위 클래스).
 */
public class NoSuchAlgorithmException2 extends CipherException {
    public NoSuchAlgorithmException2() {
        super();
    }

    public NoSuchAlgorithmException2(String message) {
        super(message);
    }
}
