/*
 * Computes an HMAC over a supplied digest with 64-byte blocks. init feeds in the key with the
 * inner pad, and update streams data into the digest. doFinal hashes the key with the outer pad
 * together with the inner hash, then readies the digest for the next message.
 */
package com.normerio.hsjpki.crypto.provider.mac;

import com.normerio.hsjpki.crypto.CipherEngine;
import com.normerio.hsjpki.crypto.AlgorithmParams;
import com.normerio.hsjpki.crypto.MessageDigest2;
import com.normerio.hsjpki.crypto.spec.AlgorithmParameterSpec;
import com.normerio.hsjpki.crypto.InvalidKeyException2;

public class Hmac extends CipherEngine {

    private static final int BLOCK_SIZE = 64;
    private MessageDigest2 digest;
    private String algorithmName;
    private byte[] key;
    private int macLength;


    public Hmac(MessageDigest2 mu) {

        digest = mu;
        algorithmName = digest.getAlgorithm();
        macLength = digest.getDigestLength();
        key = new byte[BLOCK_SIZE];
    }

    @Override
    public void init(AlgorithmParams key, AlgorithmParameterSpec parameters)
            throws InvalidKeyException2 {

        // The constructor leaves a 64-byte key here, so a first init also resets the digest. After
        // reset() the key is null and the digest has already been reset.
        if (this.key != null) {
            digest.reset();
        }
        byte[] rawKey = key.getEncoded();
        // If the key is longer than the block size, compute a digest.
        if (rawKey.length > BLOCK_SIZE) {
            this.key = digest.digest(rawKey);
        } else {
            this.key = (byte[]) rawKey.clone();
        }
        byte[] ipad = new byte[BLOCK_SIZE];
        for (int i = 0; i < this.key.length; i++) {
            ipad[i] = (byte) (this.key[i] ^ 0x36);
        }
        // Positions past the key get 0x36 alone, the same as XORing a zero byte, so a short key
        // acts as if zero-padded to 64 bytes.
        for (int i = this.key.length; i < BLOCK_SIZE; i++) {
            ipad[i] = 0x36;
        }
        digest.update(ipad);
    }

    @Override
    public void update(byte input) {

        // The key is null only after reset(), so data is refused until init runs again.
        if (key == null) {
            throw new IllegalStateException(algorithmName + " 키가 설정되지 않았습니다.");
        }
        digest.update(input);
    }


    @Override
    public void update(byte[] input, int offset, int len) {

        if (key == null) {
            throw new IllegalStateException(algorithmName + " 키가 설정되지 않았습니다.");
        }
        digest.update(input, offset, len);
    }


    @Override
    public byte[] doFinal() {

        if (key == null) {
            throw new IllegalStateException(algorithmName + " 키가 설정되지 않았습니다.");
        }
        byte[] hash = digest.digest();
        byte[] opad = new byte[BLOCK_SIZE];
        for (int i = 0; i < key.length; i++) {
            opad[i] = (byte) (key[i] ^ 0x5C);
        }
        for (int i = key.length; i < BLOCK_SIZE; i++) {
            opad[i] = 0x5C;
        }
        digest.update(opad);
        byte[] mac = digest.digest(hash);
        // The inner pad is fed again so that the next message follows it.
        for (int i = 0; i < BLOCK_SIZE; i++) {
            // XORing with 0x5C ^ 0x36 turns each key ^ 0x5C byte into key ^ 0x36. For example, a
            // zero padding byte goes from 0x5C to 0x36.
            opad[i] ^= (0x5C ^ 0x36);
        }
        digest.update(opad);
        return mac;
    }


    @Override
    public void reset() {
        digest.reset();
        this.key = null;
    }


    /**
     * Returns the digest length, which is the size of the MAC, not the 64-byte block.
     */
    @Override
    public int getBlockSize() {
        return macLength;
    }
}
