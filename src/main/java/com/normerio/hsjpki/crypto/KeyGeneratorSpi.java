/*
 * Engine contract for secret-key generators: one of the init methods sets key size, parameters or
 * randomness, then generateKey returns a new KeyObject.
 */
package com.normerio.hsjpki.crypto;

import com.normerio.hsjpki.crypto.spec.AlgorithmParameterSpec;

import java.security.SecureRandom;

/**
 * KeyGeneratorService 가 사용하는 대칭키 생성 엔진의 추상 클래스.
 */
public abstract class KeyGeneratorSpi {
    protected abstract KeyObject generateKey();

    protected abstract void init(int keySize, SecureRandom random);

    protected abstract void init(AlgorithmParameterSpec params, SecureRandom random)
            throws InvalidKeyException;

    protected abstract void init(SecureRandom random);
}
