/*
 * Finds a KeyFactoryCore implementation for an algorithm through ProviderService under the service
 * type "KeyFactory". It wraps that core together with the provider that supplied it and the
 * requested algorithm name. Key generation, translation and spec extraction are forwarded
 * unchanged to the core, so their results and exceptions are the core's own.
 */
package com.normerio.hsjpki.crypto;

import com.normerio.hsjpki.crypto.spec.InvalidKeySpecException;
import com.normerio.hsjpki.crypto.spec.KeySpec;

public class KeyFactory2 {
    private KeyFactoryCore spi;
    private ProviderInfo provider;
    private String algorithm;

    protected KeyFactory2(KeyFactoryCore keyFacSpi, ProviderInfo provider, String algorithm) {
        this.spi = keyFacSpi;
        this.provider = provider;
        this.algorithm = algorithm;
    }

    public final static KeyFactory2 getInstance(String algorithm)
            throws AlgorithmException {
        try {
            // A null provider makes the lookup walk every installed provider in order; any
            // CertificateException is replaced by an AlgorithmException with no message.
            return getInstance(algorithm, null);
        } catch (CertificateException re) {
            throw new AlgorithmException();
        }
    }

    public final static KeyFactory2 getInstance(String algorithm, String provider)
            throws CertificateException, AlgorithmException {
        ProviderService ps = new ProviderService(algorithm, "KeyFactory", provider);
        KeyFactoryCore keyFacSpi = (KeyFactoryCore) ps.newInstance();
        // The provider is read only after newInstance, because the class lookup inside newInstance
        // is what chooses the provider.
        return new KeyFactory2(keyFacSpi, ps.getProvider(), algorithm);
    }

    public final PrivateKey2 generatePrivate(KeySpec keySpec, byte[] contents) throws InvalidKeySpecException {
        return spi.generatePrivate(keySpec, contents);
    }

    public final AlgorithmParams translateKey(AlgorithmParams key) throws InvalidKeyException2 {
        return spi.translateKey(key);
    }

    public final PublicKey2 generatePublic(KeySpec keySpec) throws InvalidKeySpecException {
        return spi.generatePublic(keySpec);
    }

    public final KeySpec getKeySpec(AlgorithmParams key, Class keySpec) throws InvalidKeySpecException {
        return spi.getKeySpec(key, keySpec);
    }

    public final String getAlgorithm() {
        return algorithm;
    }

    public final ProviderInfo getProvider() {
        return provider;
    }

}
