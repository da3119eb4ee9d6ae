/*
 * Base class for key pair generators. getInstance asks Security for the class registered as
 * "KeyPairGenerator." plus the algorithm or its alias, and instantiates it. Subclasses implement
 * initialisation by key size or by parameter spec, and the generation itself.
 */
package com.normerio.hsjpki.crypto;

import com.normerio.hsjpki.crypto.spec.AlgorithmParameterSpec;

import java.security.SecureRandom;

/**
 * KeyPairGenerator 클래스는 암호화 기법에 따른 키쌍을 생성하기 위한 용도로 사용된다.
 */
public abstract class KeyPairGenerator {
    private String algorithm;

    protected KeyPairGenerator(String algorithm) {
        this.algorithm = algorithm;
    }

    public static KeyPairGenerator getInstance(String algorithm)
            throws AlgorithmException {
        try {
            // With a null provider every installed provider is searched in order; a
            // CertificateException is reported as an AlgorithmException reading "Internal Error".
            return getInstance(algorithm, null);
        } catch (CertificateException e) {
            throw new AlgorithmException("Internal Error");
        }
    }

    public static KeyPairGenerator getInstance(String algorithm, String provider)
            throws CertificateException, AlgorithmException {
        return Security.getKeyPairGenerator(algorithm, provider);
    }

    public String getAlgorithm() {
        return algorithm;
    }

    public void initialize(int keysize) {
        // Each call creates its own SecureRandom and hands it to the subclass.
        initialize(keysize, new SecureRandom());
    }

    public abstract void initialize(int keysize, SecureRandom random);

    public void initialize(AlgorithmParameterSpec params)
            throws InvalidKeyException {
        initialize(params, new SecureRandom());
    }

    public abstract void initialize(AlgorithmParameterSpec params, SecureRandom random) throws InvalidKeyException;

    public abstract KeyPair generateKeyPair();
}
