package com.normerio.hsjpki.crypto.provider.cipher;

import com.normerio.hsjpki.crypto.AlgorithmParams;
import com.normerio.hsjpki.crypto.IllegalBlockSizeException;
import com.normerio.hsjpki.crypto.spec.AlgorithmParameterSpec;
import com.normerio.hsjpki.crypto.InvalidKeyException;
import com.normerio.hsjpki.crypto.InvalidKeyException2;
import com.normerio.hsjpki.pki.util.ArrayUtils;

import java.security.SecureRandom;

/**
 * PCBC block cipher operation mode wrapper around a raw block cipher.
 */
class PCBC extends RawCipher
{
    private RawCipher inner;
    private int       blockSize;
    // temporary buffer
    private byte[]    buffer;

    // IV (initialization vector)
    private byte[]    iv;

    // current block
    private byte[]    chain;

    /**
     * Create a new PCBC instance.
     *
     * @param cipher the underlying raw cipher
     */
    public PCBC(RawCipher cipher)
    {
        inner = cipher;
        // Block size is taken once from the inner cipher, and the work buffers are sized to it.
        // setMode never changes them.
        blockSize = inner.getBlockSize();
        chain = new byte[blockSize];
        buffer = new byte[blockSize];
    }

    @Override
    public void init(int mode, AlgorithmParams params, AlgorithmParameterSpec paramSpec, SecureRandom sr)
            throws InvalidKeyException, InvalidKeyException2
    {
        // Unlike OFB, the inner cipher gets the caller's mode. The chain is reset from the IV only
        // when PCBC_MODE was set before init.
        inner.init(mode, params, paramSpec, sr);
        if (this.mode == PCBC_MODE)
        {
            // Initialize the IV
            iv = resolveIv(mode, paramSpec, sr, blockSize);
            // ensure the first block is prepped with the iv.
            ArrayUtils.copyBytes(iv, 0, chain, 0, blockSize);
        }
        else
        {
            iv = null;
        }
    }

    @Override
    public void encrypt(byte[] plainText, int plainPos, int plainLen, byte[] cipherText, int cipherPos)
            throws IllegalBlockSizeException
    {
        // Output is E(P) XOR chain, and the new chain is P XOR C. plainLen must not exceed
        // blockSize. plainText is reread after cipherText is written, so the two ranges must not
        // overlap.
        if (mode == PCBC_MODE)
        {
            // Encrypt the block using the inner cipher
            inner.encrypt(plainText, plainPos, plainLen, buffer, 0);
            // Set 'cipherText' equal to the encrypted block XOR'ed with 'chain'
            ArrayUtils.xor(buffer, 0, chain, 0, cipherText, cipherPos, plainLen);
            // Set 'chain' equal to the plain text XOR'ed with the cipher text
            ArrayUtils.copyBytes(plainText, plainPos, chain, 0, plainLen);
            // chain holds a copy of the plaintext here, so XOR with the ciphertext leaves P XOR C
            // for the next block.
            ArrayUtils.xor(chain, 0, cipherText, cipherPos, chain, 0, plainLen);
        }
        else
        {
            // Encrypt the plaintext with the inner cipher
            inner.encrypt(plainText, plainPos, plainLen, cipherText, cipherPos);
        }
    }

    @Override
    public boolean setMode(int mode, int ivSize)
    {
        boolean result = true; // default is that it can be done

        switch (mode)
        {
        // ivSize is ignored. The block size stays the inner cipher's.
        case PCBC_MODE:
        case ENCRYPT_MODE:
            this.mode = mode;
            // the inner raw cipher is always set to encrypt mode.
            inner.setMode(RawCipher.ENCRYPT_MODE, 0);
            break;
        default:
            this.mode = NO_MODE;
            result = inner.setMode(mode, ivSize);
        }

        return result;
    }

    @Override
    public byte[] getIv()
    {
        return ((mode == PCBC_MODE) ? iv : inner.getIv());
    }

    @Override
    public int getBlockSize()
    {
        return blockSize;
    }

    @Override
    public String getName2()
    {
        String result = inner.getName2();

        if (mode == PCBC_MODE)
        {
            result += " PCBC \ubaa8\ub4dc";
        }

        return result;
    }

    @Override
    public void decrypt(byte[] cipherText, int cipherPos, int cipherLen, byte[] plainText, int plainPos)
            throws IllegalBlockSizeException
    {
        // The input is XORed with chain, decrypted into plainText, and the chain becomes P XOR C.
        // cipherText is read again after plainText is written, so the ranges must not overlap.
        if (mode == PCBC_MODE)
        {
            // set 'buffer' equal to the input XOR'ed with the current block
            ArrayUtils.xor(cipherText, cipherPos, chain, 0, buffer, 0, cipherLen);

            // decrypt and store in plaintext buffer
            inner.decrypt(buffer, 0, cipherLen, plainText, plainPos);

            // copy the recovered plaintext into 'chain'
            ArrayUtils.copyBytes(plainText, plainPos, chain, 0, cipherLen);

            // Set 'chain' equal to decrypted block XOR'ed with the ciphertext
            ArrayUtils.xor(chain, 0, cipherText, cipherPos, chain, 0, cipherLen);
        }
        else
        {
            inner.decrypt(cipherText, cipherPos, cipherLen, plainText, plainPos);
        }
    }
}
