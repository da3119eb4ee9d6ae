package com.normerio.hsjpki.crypto.spec;

/**
 * PKCS#8 PrivateKeyInfo 형식으로 인코딩된 개인키 스펙.
 */
public class PKCS8EncodedKeySpec extends java.security.spec.PKCS8EncodedKeySpec implements KeySpec {
    public PKCS8EncodedKeySpec(byte[] encodedKey) {
        super(encodedKey);
    }
}
