package com.normerio.hsjpki.crypto.provider.cipher;

import com.normerio.hsjpki.crypto.AlgorithmParams;
import com.normerio.hsjpki.crypto.IllegalBlockSizeException;
import com.normerio.hsjpki.crypto.spec.AlgorithmParameterSpec;
import com.normerio.hsjpki.crypto.InvalidKeyException;
import com.normerio.hsjpki.crypto.InvalidKeyException2;
import com.normerio.hsjpki.pki.util.ArrayUtils;

import java.security.SecureRandom;

/**
 * OFB block cipher operation mode wrapper around a raw block cipher.
 */
class OFB extends RawCipher
{
    private RawCipher inner;
    private int       blockSize;

    // keystream generator register
    private byte[]    feedback;
    // keystream block
    private byte[]    keystream;

    // IV (initialization vector)
    private byte[]    iv;

    /**
     * Create a new OFB instance.
     *
     * @param cipher the underlying raw cipher
     */
    public OFB(RawCipher cipher)
    {
        inner = cipher;
    }

    /**
     * Branches on the mode stored by setMode, not on the mode argument. setMode(OFB_MODE, n) must
     * run first, or feedback is still null and blockSize is 0. The argument only reaches
     * resolveIv, so an IV is generated only for ENCRYPT_MODE; otherwise paramSpec must carry one.
     */
    @Override
    public void init(int mode, AlgorithmParams params, AlgorithmParameterSpec paramSpec, SecureRandom sr)
            throws InvalidKeyException, InvalidKeyException2
    {
        // In OFB mode the inner cipher is always initialized in ENCRYPT_MODE.
        if (this.mode == OFB_MODE)
        {
            inner.init(ENCRYPT_MODE, params, paramSpec, sr);
            // Initialize the IV
            iv = resolveIv(mode, paramSpec, sr, blockSize);
            // Copy the IV into 'register'
            ArrayUtils.copyBytes(iv, 0, feedback, 0, blockSize);
        }
        else
        {
            inner.init(mode, params, paramSpec, sr);
            iv = null;
        }
    }

    @Override
    public void encrypt(byte[] plainText, int plainPos, int plainLen, byte[] cipherText, int cipherPos)
            throws IllegalBlockSizeException
    {
        // plainLen must be 1..blockSize, or the register shift gets a negative length.
        if (mode == OFB_MODE)
        {
            // Generate the next keystream block
            inner.encrypt(feedback, 0, blockSize, keystream, 0);

            // XOR the input with the keystream
            ArrayUtils.xor(plainText, plainPos, keystream, 0, cipherText, cipherPos, plainLen);

            // Update register
            ArrayUtils.copyBytes(feedback, plainLen, feedback, 0, blockSize - plainLen);
            // The register shifts left by plainLen and takes the first plainLen keystream bytes at
            // its end. Example: blockSize 16, plainLen 8 moves bytes 8..15 to 0..7 and puts
            // keystream 0..7 in 8..15. A full block replaces the whole register.
            ArrayUtils.copyBytes(keystream, 0, feedback, blockSize - plainLen, plainLen);
        }
        else
        {
            inner.encrypt(plainText, plainPos, plainLen, cipherText, cipherPos);
        }
    }

    @Override
    public boolean setMode(int mode, int ivSize)
    {
        boolean result = true; // default is that it can be done

        switch (mode)
        {
        case OFB_MODE:
        case ENCRYPT_MODE:
            if (mode == OFB_MODE)
            {
                // ivSize becomes the feedback size and the reported block size, independent of the
                // inner cipher. Fresh zeroed registers mean init must run again after this.
                blockSize = ivSize;
                feedback = new byte[blockSize];
                keystream = new byte[blockSize];
            }

            this.mode = mode;
            // the inner raw cipher is always set to encrypt mode.
            inner.setMode(RawCipher.ENCRYPT_MODE, 0);
            break;
        // Any other mode is handed to the inner cipher, and its answer is returned.
        default:
            this.mode = NO_MODE;
            result = inner.setMode(mode, ivSize);
        }

        return result;
    }

    @Override
    public byte[] getIv()
    {
        return ((mode == OFB_MODE) ? iv : inner.getIv());
    }

    @Override
    public int getBlockSize()
    {
        // Stays 0 until setMode is called with OFB_MODE.
        return blockSize;
    }

    @Override
    public String getName2()
    {
        String result = inner.getName2();
        if (mode == OFB_MODE)
        {
            // Block size is in bytes, so 16 prints as 128 bits.
            result += " " + (blockSize * 8) + " \ube44\ud2b8 OFB \ubaa8\ub4dc";
        }
        return result;
    }

    @Override
    public void decrypt(byte[] cipherText, int cipherPos, int cipherLen, byte[] plainText, int plainPos)
            throws IllegalBlockSizeException
    {
        // Keystream and register update match encrypt exactly. The two directions stay in step
        // only if they are called with the same chunk lengths.
        if (mode == OFB_MODE)
        {
            inner.encrypt(feedback, 0, blockSize, keystream, 0);
            ArrayUtils.xor(cipherText, cipherPos, keystream, 0, plainText, plainPos, cipherLen);

            // update register
            ArrayUtils.copyBytes(feedback, cipherLen, feedback, 0, blockSize - cipherLen);
            ArrayUtils.copyBytes(keystream, 0, feedback, blockSize - cipherLen, cipherLen);
        }
        else
        {
            inner.decrypt(cipherText, cipherPos, cipherLen, plainText, plainPos);
        }
    }
}
