/*
 * Keeps a private copy of the first 8 bytes of the given array as a DES key. A 24-byte array
 * yields only its first 8 bytes, and shorter or null input is refused.
 */
package com.normerio.hsjpki.crypto.spec;

import com.normerio.hsjpki.crypto.InvalidKeyException2;

/**
 * DES 키 스펙. 주어진 바이트 배열의 처음 8바이트가 키이다.
 */
public class DESKeySpec implements KeySpec {
    public static final int DES_KEY_LEN = 8;

    private final byte[] key;

    public DESKeySpec(byte[] key) throws InvalidKeyException2 {
        if (key == null || key.length < DES_KEY_LEN)
            throw new InvalidKeyException2("DES 키는 8바이트 이상이어야 합니다.");
        this.key = new byte[DES_KEY_LEN];
        System.arraycopy(key, 0, this.key, 0, DES_KEY_LEN);
    }

    public byte[] getKey() {
        return key.clone();
    }
}
