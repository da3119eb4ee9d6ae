package com.normerio.hsjpki.crypto.provider.cipher;

import com.normerio.hsjpki.crypto.AlgorithmParams;
import com.normerio.hsjpki.crypto.IllegalBlockSizeException;
import com.normerio.hsjpki.crypto.spec.AlgorithmParameterSpec;
import com.normerio.hsjpki.crypto.spec.DESParameterSpec;
import com.normerio.hsjpki.crypto.spec.IvParameterSpec;
import com.normerio.hsjpki.crypto.InvalidKeyException;
import com.normerio.hsjpki.crypto.InvalidKeyException2;
import com.normerio.hsjpki.pki.util.ArrayUtils;

import java.security.SecureRandom;

/**
 * Raw interface to block ciphers.
 *
 */
abstract class RawCipher
{
	// encrypt/decrypt mode constants
	protected static final int ENCRYPT_MODE=1;
	protected static final int DECRYPT_MODE=2;
	
	// block cipher mode constants
	protected static final int OFB_MODE 	= 3;
    protected static final int CFB_MODE 	= 4;
    protected static final int PCBC_MODE 	= 5;
    /**
     * Set when a requested mode is not accepted.
     */
    protected static final int NO_MODE 		= 0;
    
	/**
     * Resolve the IV (initialization vector).  It comes from
     * paramSpec, or is auto-generated in ENCRYPT_MODE.
     *
     * @param mode the cipher mode
     * @param paramSpec AlgorithmParameterSpec holding the IV
     * @param sr the SecureRandom instance to use, or null
     * @param size desired size of IV, or -1 to ignore
     *
     * @exception InvalidKeyException on failure to get IV
     */
    public static byte[] resolveIv(int mode, AlgorithmParameterSpec paramSpec, SecureRandom sr, int size)
            throws InvalidKeyException
    {
        // The IV comes from paramSpec if present; otherwise it may be generated.
        byte[] iv = null;

        if (paramSpec != null)
        {
            // Only IvParameterSpec and DESParameterSpec are accepted. Any other non-null spec
            // throws, even when size is -1.
            if (paramSpec instanceof IvParameterSpec)
            {
                iv = ((IvParameterSpec) paramSpec).getIV();
            }
            else if (paramSpec instanceof DESParameterSpec)
            {
                iv = ((DESParameterSpec) paramSpec).getIV();
            }
            else
            {
                throw new InvalidKeyException("AlgorithmParameterSpec " + paramSpec.getClass().getName() + "\uc774 \uc9c0\uc6d0\ub418\uc9c0 \uc54a\uc2b5\ub2c8\ub2e4.");
            }

            if ((iv != null) && ((size != -1) && (iv.length != size)))
            {
                // At this point size differs from iv.length, so this means the supplied IV is
                // shorter than requested. A longer one goes through ArrayUtils.copyOf with
                // size.
                if (size >= iv.length)
                {
                    throw new InvalidKeyException("\ub9e4\uac1c\ubcc0\uc218\uc5d0 \ud3ec\ud568\ub41c \ucd08\uae30\ud654 \ubca1\ud130(IV)\uc758 \ud06c\uae30\uac00 \uc694\uccad\ub41c \ud06c\uae30(size)\ubcf4\ub2e4 \uc791\uc2b5\ub2c8\ub2e4.");
                }
                iv = ArrayUtils.copyOf(iv, size);
            }
        }

        // auto-generate?
        if ((iv == null) && (size != -1))
        {
            // Only ENCRYPT_MODE may make a random IV. Decryption must receive the IV used for
            // encryption.
            if (mode == ENCRYPT_MODE)
            {
                // generate it to desired size
                if (sr == null)
                {
                    // A fresh SecureRandom is used when the caller passes none.
                    sr = new SecureRandom();
                }
                iv = new byte[size];
                sr.nextBytes(iv);
            }
            else
            {
                throw new InvalidKeyException("\ubcf5\ud638\ud654 \ubaa8\ub4dc(DECRYPT_MODE)\uc5d0\uc11c\ub294 IV\ub97c \uc0dd\uc131\ud560 \uc218 \uc5c6\uc2b5\ub2c8\ub2e4.");
            }
        }

        return iv;
    }
    // The current high level cipher mode, may be encrypt or an alternate cipher mode
    protected int mode = ENCRYPT_MODE;

    /**
     * Empty constructor.
     */
    public RawCipher()
    {
    }

    /**
     * Initialize this instance.
     *
     * @param mode the cipher mode
     * @param params AlgorithmParams for cipher parameters
     * @param paramSpec AlgorithmParameterSpec for cipher parameters
     * @param sr the SecureRandom instance to use
     *
     * @exception InvalidKeyException on algorithm parameters failure
     * @exception InvalidKeyException2 on algorithm parameters failure
     */
    public abstract void init(int mode, AlgorithmParams params, AlgorithmParameterSpec paramSpec, SecureRandom sr)
            throws InvalidKeyException, InvalidKeyException2;

    // plainText에 있는 내용을 암호화 하고 cipherText에 저장한다.
	public abstract void encrypt(byte[] plainText, int plainOffset, int plainLength, byte[] cipherText, int cipherOffset)throws IllegalBlockSizeException;
	
	// 새로운 모드를 설정한다. ivSize는 블록 암호 모드가 지원되는 경우 block 또는 feedback의 크기, 또는 -1.
	public boolean setMode(int newMode, int ivSize) {
		// The base class accepts only ENCRYPT_MODE and ignores ivSize. Any other mode stores
		// NO_MODE and returns false. Mode wrappers forward unsupported modes here through
		// inner.setMode.
		boolean result = true;	// 기본값은 설정 가능이다.
		
		switch(newMode) {
			case ENCRYPT_MODE:
				mode = newMode;
				break;
			default:
				mode = NO_MODE;
				result=false;
				break;
		}
		return result;
	}
	
	public abstract byte[] getIv();
	
	public abstract int getBlockSize();
	
	public abstract String getName2();
	
	// cipherText에 있는 내용을 복호화 해서 plainText에 저장한다.
	public abstract void decrypt(byte[] cipherText, int cipherOffset, int cipherLength, byte[] plainText, int plainOffset)throws IllegalBlockSizeException;
}
