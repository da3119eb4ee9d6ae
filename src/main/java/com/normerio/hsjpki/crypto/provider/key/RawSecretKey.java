/*
 * Holds a secret key as a private byte array with its algorithm name. Bytes are copied in on
 * construction and out on every getEncoded call, so callers cannot change the stored key.
 */
package com.normerio.hsjpki.crypto.provider.key;

import com.normerio.hsjpki.crypto.spec.SecretKeySpec;
import com.normerio.hsjpki.crypto.KeyObject;
import com.normerio.hsjpki.pki.util.ArrayUtils;

import java.io.Serializable;

public class RawSecretKey implements KeyObject, Serializable {


    private String algorithm;
    private byte[] keyBytes;

    public RawSecretKey(SecretKeySpec keySpec) {

        byte[] tmpBytes = keySpec.getEncoded();
        keyBytes = new byte[tmpBytes.length];
        System.arraycopy(tmpBytes, 0, keyBytes, 0, tmpBytes.length);
        algorithm = keySpec.getAlgorithm();
    }

    /**
     * Copies len bytes starting at offset; the range must lie within key, or arraycopy throws.
     */
    public RawSecretKey(byte[] key, int offset, int len, String algorithm) {

        keyBytes = new byte[len];
        System.arraycopy(key, offset, keyBytes, 0, len);
        this.algorithm = algorithm;
    }

    public RawSecretKey(byte[] key, String algorithm) {

        keyBytes = new byte[key.length];
        System.arraycopy(key, 0, keyBytes, 0, key.length);
        this.algorithm = algorithm;
    }

    /**
     * Clears the stored bytes and drops the algorithm name, after which getAlgorithm returns null.
     */
    public void destroy() {

        if (keyBytes != null) {
            ArrayUtils.clear(keyBytes);
        }
        algorithm = null;
    }

    @Override
    public String getAlgorithm() {
        return algorithm;
    }

    @Override
    public byte[] getEncoded() {
        return (byte[]) keyBytes.clone();
    }

    @Override
    public String getFormat() {

        return "RAW";
    }
}
