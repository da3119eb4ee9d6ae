/*
 * Wraps the platform RSA private key spec so that it also counts as this library's KeySpec.
 */
package com.normerio.hsjpki.crypto.spec;

import java.math.BigInteger;

/**
 * RSA 개인키 스펙 (modulus, private exponent).
 */
public class RSAPrivateKeySpec extends java.security.spec.RSAPrivateKeySpec implements KeySpec {
    public RSAPrivateKeySpec(BigInteger modulus, BigInteger privateExponent) {
        super(modulus, privateExponent);
    }
}
