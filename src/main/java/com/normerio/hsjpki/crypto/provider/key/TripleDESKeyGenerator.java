/*
 * Generates DESede keys made of three 8-byte DES keys, drawn from a SecureRandom that is created
 * on first use if no init supplied one. The key size passed to init is not used, so every key is
 * 24 bytes.
 */
package com.normerio.hsjpki.crypto.provider.key;

import com.normerio.hsjpki.crypto.InvalidKeyException;
import com.normerio.hsjpki.crypto.KeyGeneratorSpi;
import com.normerio.hsjpki.crypto.KeyObject;
import com.normerio.hsjpki.crypto.spec.AlgorithmParameterSpec;

import java.security.SecureRandom;

/**
 * Triple DES(DESede) 키 생성기: 홀수 패리티를 맞춘 DES 키 세 개, 24바이트.
 */
public class TripleDESKeyGenerator extends KeyGeneratorSpi {

    private SecureRandom random;

    @Override
    protected KeyObject generateKey() {
        if (random == null) {
            random = new SecureRandom();
        }
        byte[] key = new byte[24];
        random.nextBytes(key);
        // Runs at offsets 0, 8 and 16, fixing parity in each DES key separately.
        for (int i = 0; i < key.length; i += 8) {
            DESKeyGenerator.setOddParity(key, i);
        }
        return new RawSecretKey(key, "DESede");
    }

    @Override
    protected void init(int keySize, SecureRandom random) {
        this.random = random;
    }

    @Override
    protected void init(AlgorithmParameterSpec params, SecureRandom random)
            throws InvalidKeyException {
        // Always throws; only a SecureRandom can configure this generator.
        throw new InvalidKeyException("매개변수는 필요하지 않습니다.");
    }

    @Override
    protected void init(SecureRandom random) {
        this.random = random;
    }
}
