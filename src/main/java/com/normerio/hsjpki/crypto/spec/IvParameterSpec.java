package com.normerio.hsjpki.crypto.spec;

/**
 * 블록 암호 모드의 초기 벡터(IV).
 */
public class IvParameterSpec extends javax.crypto.spec.IvParameterSpec implements AlgorithmParameterSpec {
    public IvParameterSpec(byte[] iv) {
        super(iv);
    }
}
