/*
 * Adds the public exponent, both primes, their exponents and the CRT coefficient to an RSA private
 * key spec. The modulus and private exponent are kept in the superclass. All values are stored as
 * given, with no check that they belong to the same key.
 */
package com.normerio.hsjpki.crypto.spec;

import java.math.BigInteger;

/**
 * 중국인의 나머지 정리(CRT) 값을 함께 가진 RSA 개인키 스펙.
 */
public class RSAPrivateCrtKeySpec extends RSAPrivateKeySpec {
    private final BigInteger publicExponent;
    private final BigInteger primeP;
    private final BigInteger primeQ;
    private final BigInteger primeExponentP;
    private final BigInteger primeExponentQ;
    private final BigInteger crtCoefficient;

    public RSAPrivateCrtKeySpec(BigInteger modulus, BigInteger publicExponent,
                                BigInteger privateExponent, BigInteger primeP, BigInteger primeQ,
                                BigInteger primeExponentP, BigInteger primeExponentQ,
                                BigInteger crtCoefficient) {
        // The modulus and private exponent go to the superclass, so its getters return them rather
        // than fields here.
        super(modulus, privateExponent);
        this.publicExponent = publicExponent;
        this.primeP = primeP;
        this.primeQ = primeQ;
        this.primeExponentP = primeExponentP;
        this.primeExponentQ = primeExponentQ;
        this.crtCoefficient = crtCoefficient;
    }

    public BigInteger getPublicExponent() {
        return publicExponent;
    }

    public BigInteger getPrimeP() {
        return primeP;
    }

    public BigInteger getPrimeQ() {
        return primeQ;
    }

    public BigInteger getPrimeExponentP() {
        return primeExponentP;
    }

    public BigInteger getPrimeExponentQ() {
        return primeExponentQ;
    }

    public BigInteger getCrtCoefficient() {
        return crtCoefficient;
    }
}
