/*
 * Holds PBES2 parameters as an immutable value. The salt and IV arrays are copied in and out, and
 * null stays null, so PBES2WithSHAAndSEED can check for a missing salt or IV.
 */
package com.normerio.hsjpki.crypto.spec;

/**
 * PBES2(PKCS#5 v2.0) 파라미터: PBKDF2 의 salt, 반복 횟수, 키 길이와 암호화 기법의 IV.
 */
public class PBES2ParamSpec implements AlgorithmParameterSpec {
    private final byte[] salt;
    private final int iterationCount;
    private final int keyLength;
    private final byte[] iv;

    public PBES2ParamSpec(byte[] salt, int iterationCount, int keyLength, byte[] iv) {
        this.salt = (salt == null) ? null : salt.clone();
        this.iterationCount = iterationCount;
        // The key length is stored without any check.
        this.keyLength = keyLength;
        this.iv = (iv == null) ? null : iv.clone();
    }

    public byte[] getSalt() {
        return (salt == null) ? null : salt.clone();
    }

    public int getIterationCount() {
        return iterationCount;
    }

    public int getKeyLength() {
        return keyLength;
    }

    public byte[] getIV() {
        return (iv == null) ? null : iv.clone();
    }
}
