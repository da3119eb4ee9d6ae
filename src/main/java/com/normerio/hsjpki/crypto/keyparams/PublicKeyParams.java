package com.normerio.hsjpki.crypto.keyparams;

import java.math.BigInteger;

/**
 * RSA 공개키의 값 (modulus, public exponent).
 */
public interface PublicKeyParams {
    BigInteger getModulus();

    BigInteger getPublicExponent();
}
