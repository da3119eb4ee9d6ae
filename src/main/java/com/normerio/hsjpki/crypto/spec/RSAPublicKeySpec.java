/*
 * Wraps the platform RSA public key spec so that it also counts as this library's KeySpec.
 */
package com.normerio.hsjpki.crypto.spec;

import java.math.BigInteger;

/**
 * RSA 공개키 스펙 (modulus, public exponent).
 */
public class RSAPublicKeySpec extends java.security.spec.RSAPublicKeySpec implements KeySpec {
    public RSAPublicKeySpec(BigInteger modulus, BigInteger publicExponent) {
        super(modulus, publicExponent);
    }
}
