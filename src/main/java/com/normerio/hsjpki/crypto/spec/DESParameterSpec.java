/*
 * Copies the IV on construction and on each read; a null IV throws NullPointerException from
 * clone.
 */
package com.normerio.hsjpki.crypto.spec;

/**
 * DES 계열 암호의 초기 벡터(IV).
 */
public class DESParameterSpec implements AlgorithmParameterSpec {
    private final byte[] iv;

    public DESParameterSpec(byte[] iv) {
        this.iv = iv.clone();
    }

    public byte[] getIV() {
        return iv.clone();
    }
}
