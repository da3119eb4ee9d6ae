package com.normerio.hsjpki.crypto.provider.key;

import com.normerio.hsjpki.crypto.KeyGeneratorSpi;
import com.normerio.hsjpki.crypto.spec.AlgorithmParameterSpec;
import com.normerio.hsjpki.crypto.KeyObject;
import com.normerio.hsjpki.crypto.InvalidKeyException;

import java.security.SecureRandom;

/**
 * Base for generators whose key length in bits lies in [minSize, maxSize]. Subclasses supply the
 * name and limits.
 */
public abstract class VarLenKeyGenerator extends KeyGeneratorSpi {

    private SecureRandom random;
    private int keySize;
    private String algorithm;
    private int minSize;
    private int maxSize;
    private int defaultSize;

    protected VarLenKeyGenerator(String algorithm, int minSize, int maxSize,
                                 int defaultSize) {

        this.algorithm = algorithm;
        this.minSize = minSize;
        this.maxSize = maxSize;
        this.defaultSize = defaultSize;
        this.keySize = defaultSize;
    }


    /**
     * Generates a symmetric key.
     */
    @Override
    public KeyObject generateKey() {

        if (random == null) {
            random = new SecureRandom();
        }
        // Bits are rounded up to whole bytes, so 128 gives 16 and 100 gives 13. With no init call,
        // keySize is the default size.
        byte[] key = new byte[(keySize + 7) / 8];
        random.nextBytes(key);
        return new RawSecretKey(key, algorithm);
    }


    /**
     * Initializes the key generator for a certain keysize; a size outside
     * the allowed range falls back to the default size.
     */
    @Override
    public void init(int keySize, SecureRandom random) {

        // Out-of-range sizes are not rejected. With a non-negative minSize, the -1 passed by
        // init(SecureRandom) always falls back to defaultSize.
        if (keySize < minSize || keySize > maxSize) {
            this.keySize = defaultSize;
        } else {
            this.keySize = keySize;
        }
        this.random = random;
    }


    /**
     * Initializes the key generator; any non-null parameter set is
     * rejected.
     */
    @Override
    public void init(AlgorithmParameterSpec params, SecureRandom random)
            throws InvalidKeyException {

        // A null params is accepted and means the default key size.
        if (params != null) {
            throw new InvalidKeyException("매개변수는 필요하지 않습니다.");
        }
        init(random);
    }


    /**
     * Initializes this key generator.
     */
    @Override
    public void init(SecureRandom random) {
        init(-1, random);
    }
}
