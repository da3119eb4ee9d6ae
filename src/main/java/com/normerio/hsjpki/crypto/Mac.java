/*
 * Wraps a MAC engine, a CipherEngine found through ProviderService under the service type "Mac".
 * One of the init methods must succeed before any update or doFinal; until then those methods
 * throw IllegalStateException. The initialized flag is set only by a successful init and is never
 * cleared, not even by reset() or doFinal().
 */
package com.normerio.hsjpki.crypto;

import com.normerio.hsjpki.crypto.spec.AlgorithmParameterSpec;

public class Mac implements Cloneable {
    private CipherEngine spi;
    private ProviderInfo provider;
    private String algorithm;
    /**
     * True once an init call has returned normally; clone copies it.
     */
    private boolean initialized;

    protected Mac(CipherEngine macSpi, ProviderInfo provider, String algorithm) {
        this.spi = macSpi;
        this.provider = provider;
        this.algorithm = algorithm;
        initialized = false;
    }

    public final static Mac getInstance(String algorithm)
            throws AlgorithmException {
        try {
            return getInstance(algorithm, null);
        } catch (CertificateException re) {
            // Unlike KeyFactory2, a CertificateException here is printed and rethrown as an
            // unchecked RuntimeException.
            re.printStackTrace();
            throw new RuntimeException("내부 오류 발생!");
        }
    }

    public final static Mac getInstance(String algorithm, String provider)
            throws AlgorithmException, CertificateException {
        ProviderService ps = new ProviderService(algorithm, "Mac", provider);
        CipherEngine macSpi = (CipherEngine) ps.newInstance();
        return new Mac(macSpi, ps.getProvider(), algorithm);
    }

    public final void reset() {
        spi.reset();
    }

    public final void update(byte input) throws IllegalStateException {
        if (initialized) {
            spi.update(input);
        } else {
            throw new IllegalStateException("현재 Mac이 초기화 되지 않았습니다.");
        }
    }

    public final void init(AlgorithmParams params)
            throws InvalidKeyException2 {
        try {
            // A null spec is passed. If the engine rejects it with InvalidKeyException, that
            // becomes InvalidKeyException2 saying a spec is required, and the flag stays
            // unchanged.
            spi.init(params, null);
        } catch (InvalidKeyException ike) {
            throw new InvalidKeyException2("현재 Mac에는 AlgorithmParameterSpec이 필요합니다.");
        }
        initialized = true;
    }

    public final void init(AlgorithmParams params,
                           AlgorithmParameterSpec params2)
            throws InvalidKeyException2, InvalidKeyException {
        // Engine exceptions propagate as they are, and the flag is set only when init returns
        // normally.
        spi.init(params, params2);
        initialized = true;
    }

    public final void update(byte[] input) throws IllegalStateException {
        if (initialized) {
            spi.update(input, 0, input.length);
        } else {
            throw new IllegalStateException("현재 Mac이 초기화 되지 않았습니다.");
        }
    }

    public final void doFinal(byte[] output, int outOffset)
            throws CRLException, IllegalStateException {
        if (initialized) {
            // The engine finishes before the copy, so a failed copy still loses the computed MAC.
            // For example, a 20-byte MAC with an output length of 30 and an offset of 16 needs 36
            // bytes, and the resulting exception is rethrown as a CRLException with its text.
            byte[] mac = spi.doFinal();
            try {
                System.arraycopy(mac, 0, output, outOffset, mac.length);
            } catch (Exception i) {
                throw new CRLException(i.toString());
            }
        } else {
            throw new IllegalStateException("현재 Mac이 초기화 되지 않았습니다.");
        }
    }

    public final void update(byte[] input, int inputOffset, int inputLen)
            throws IllegalStateException {
        if (initialized) {
            spi.update(input, inputOffset, inputLen);
        } else {
            throw new IllegalStateException("현재 Mac이 초기화 되지 않았습니다.");
        }
    }

    @Override
    public final Object clone() throws CloneNotSupportedException {
        // Cloning needs the engine itself to be Cloneable; the copy gets a cloned engine, the same
        // provider and name, and the current flag.
        if (spi instanceof Cloneable) {
            CipherEngine macSpi = (CipherEngine) spi.clone();
            Mac m = new Mac(macSpi, provider, algorithm);
            m.initialized = initialized;
            return m;
        } else {
            throw new CloneNotSupportedException();
        }
    }

    public final int getMacLength() {
        return spi.getBlockSize();
    }

    public final ProviderInfo getProvider() {
        return provider;
    }

    public final String getAlgorithm() {
        return algorithm;
    }

    public final byte[] doFinal(byte[] input) throws IllegalStateException {
        if (initialized) {
            // The whole array is fed before finishing, so a null array throws
            // NullPointerException.
            spi.update(input, 0, input.length);
            return spi.doFinal();
        } else {
            throw new IllegalStateException("현재 Mac이 초기화 되지 않았습니다.");
        }
    }

    public final byte[] doFinal() throws IllegalStateException {
        if (initialized) {
            return spi.doFinal();
        } else {
            throw new IllegalStateException("현재 Mac이 초기화 되지 않았습니다.");
        }
    }
}
