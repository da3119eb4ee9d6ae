package com.normerio.hsjpki.crypto.keyparams;

import java.math.BigInteger;

/**
 * 중국인의 나머지 정리(CRT) 값을 함께 가진 RSA 개인키의 값.
 */
public interface RSAPrivateCrtParams extends PrivateKeyParams {
    BigInteger getPublicExponent();

    BigInteger getPrimeP();

    BigInteger getPrimeQ();

    BigInteger getPrimeExponentP();

    BigInteger getPrimeExponentQ();

    BigInteger getCrtCoefficient();
}
