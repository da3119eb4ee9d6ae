package com.normerio.hsjpki.crypto.spec;

/**
 * X.509 SubjectPublicKeyInfo 형식으로 인코딩된 공개키 스펙.
 */
public class X509EncodedKeySpec extends java.security.spec.X509EncodedKeySpec implements KeySpec {
    public X509EncodedKeySpec(byte[] encodedKey) {
        super(encodedKey);
    }
}
