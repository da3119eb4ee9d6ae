package com.normerio.hsjpki.crypto.provider.rsa;

import java.math.BigInteger;

/**
 * RSA 키의 기본 연산: 공개키는 input^e mod n, 개인키는 input^d mod n 을 계산한다.
 */
interface RSAKey {
    BigInteger rawCrypt(BigInteger input);
}
