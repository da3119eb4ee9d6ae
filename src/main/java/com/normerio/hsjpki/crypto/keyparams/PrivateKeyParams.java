package com.normerio.hsjpki.crypto.keyparams;

import java.math.BigInteger;

/**
 * RSA 개인키의 값 (modulus, private exponent).
 */
public interface PrivateKeyParams {
    BigInteger getModulus();

    BigInteger getPrivateExponent();
}
