/*
 * Carries the password, salt, iteration count and derived key length that go to the PBKDF2 key
 * generator; PBES2WithSHAAndSEED builds one for each key derivation.
 */
package com.normerio.hsjpki.crypto.provider.pbe;

import com.normerio.hsjpki.crypto.spec.AlgorithmParameterSpec;

/**
 * PBKDF2 키 유도의 입력: 패스워드, salt, 반복 횟수, 유도할 키의 길이(바이트).
 */
public class PBEKeyParameterSpec implements AlgorithmParameterSpec {
    private final byte[] password;
    private final byte[] salt;
    private final int iterationCount;
    private final int keyLength;

    /**
     * The arrays are kept as passed and are not copied, so the getters return the caller's own
     * arrays.
     */
    public PBEKeyParameterSpec(byte[] password, byte[] salt, int iterationCount, int keyLength) {
        this.password = password;
        this.salt = salt;
        this.iterationCount = iterationCount;
        this.keyLength = keyLength;
    }

    public byte[] getPassword() {
        return password;
    }

    public byte[] getSalt() {
        return salt;
    }

    public int getIterationCount() {
        return iterationCount;
    }

    public int getKeyLength() {
        return keyLength;
    }
}
