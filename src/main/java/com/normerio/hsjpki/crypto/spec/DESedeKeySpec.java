/*
 * Keeps a private copy of the first 24 bytes of the given array as a Triple DES key. Longer input
 * is truncated, shorter or null input is refused, and getKey returns a fresh copy.
 */
package com.normerio.hsjpki.crypto.spec;

import com.normerio.hsjpki.crypto.InvalidKeyException2;

/**
 * Triple DES(DESede) 키 스펙. 주어진 바이트 배열의 처음 24바이트가 키이다.
 */
public class DESedeKeySpec implements KeySpec {
    public static final int DES_EDE_KEY_LEN = 24;

    private final byte[] key;

    public DESedeKeySpec(byte[] key) throws InvalidKeyException2 {
        if (key == null || key.length < DES_EDE_KEY_LEN)
            throw new InvalidKeyException2("DESede 키는 24바이트 이상이어야 합니다.");
        this.key = new byte[DES_EDE_KEY_LEN];
        System.arraycopy(key, 0, this.key, 0, DES_EDE_KEY_LEN);
    }

    public byte[] getKey() {
        return key.clone();
    }
}
