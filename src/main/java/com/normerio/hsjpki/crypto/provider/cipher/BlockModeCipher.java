/*
 * Wraps a Bouncy Castle block engine in a chaining mode and optional padding to provide the
 * CipherCore operations. setMode and setPadding record choices that init reads later, so they must
 * be called before init. Each init builds a fresh BufferedBlockCipher and stores the IV. update
 * and doFinal then stream data through that cipher, sizing output arrays from the library's size
 * estimates and trimming them to what was written. getIV and getParameters report the IV chosen at
 * init.
 */
package com.normerio.hsjpki.crypto.provider.cipher;

import com.normerio.hsjpki.crypto.AlgorithmException;
import com.normerio.hsjpki.crypto.AlgorithmParametersService;
import com.normerio.hsjpki.crypto.AlgorithmParams;
import com.normerio.hsjpki.crypto.BadPaddingException;
import com.normerio.hsjpki.crypto.CRLException;
import com.normerio.hsjpki.crypto.CipherCore;
import com.normerio.hsjpki.crypto.IllegalBlockSizeException;
import com.normerio.hsjpki.crypto.InvalidKeyException;
import com.normerio.hsjpki.crypto.InvalidKeyException2;
import com.normerio.hsjpki.crypto.ParameterException;
import com.normerio.hsjpki.crypto.Security;
import com.normerio.hsjpki.crypto.spec.AlgorithmParameterSpec;
import com.normerio.hsjpki.crypto.spec.InvalidParameterSpecException;
import com.normerio.hsjpki.crypto.spec.IvParameterSpec;
import com.normerio.hsjpki.pki.util.ArrayUtils;

import org.bouncycastle.crypto.BlockCipher;
import org.bouncycastle.crypto.BufferedBlockCipher;
import org.bouncycastle.crypto.DataLengthException;
import org.bouncycastle.crypto.DefaultBufferedBlockCipher;
import org.bouncycastle.crypto.InvalidCipherTextException;
import org.bouncycastle.crypto.modes.CBCBlockCipher;
import org.bouncycastle.crypto.modes.CFBBlockCipher;
import org.bouncycastle.crypto.modes.OFBBlockCipher;
import org.bouncycastle.crypto.paddings.PKCS7Padding;
import org.bouncycastle.crypto.paddings.PaddedBufferedBlockCipher;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.crypto.params.ParametersWithIV;

import java.security.SecureRandom;

/**
 * 블록 암호 엔진(Bouncy Castle)에 ECB/CBC/CFB/OFB 모드와 PKCS5Padding/NoPadding 을 붙인 Cipher 구현의 공통 부분.
 * 모드와 패딩을 지정하지 않으면 ECB, PKCS5Padding 이다. CBC/CFB/OFB 암호화에서 IV 를 주지 않으면 무작위로 만든다.
 */
public abstract class BlockModeCipher extends CipherCore {

    /**
     * Shared by every mode object built in init; the modes wrap this engine rather than copy it.
     */
    private final BlockCipher engine;
    private final String algorithm;
    private String blockMode = "ECB";
    private boolean padding = true;
    /**
     * Null until init; every update and doFinal call goes through it, so init must run first.
     */
    private BufferedBlockCipher cipher;
    private byte[] iv;

    protected BlockModeCipher(BlockCipher engine, String algorithm) {
        this.engine = engine;
        this.algorithm = algorithm;
    }

    @Override
    protected void setMode(String mode) throws AlgorithmException {
        // matches needs the whole string to equal one name in any case; it is stored upper-cased
        // because init compares exact strings, e.g. "cbc" becomes "CBC".
        if (mode.matches("(?i)ECB|CBC|CFB|OFB"))
            blockMode = mode.toUpperCase();
        else
            throw new AlgorithmException(mode + "은 지원되지 않는 모드입니다.");
    }

    @Override
    protected void setPadding(String padding) throws ParameterException {
        // PKCS5Padding is carried out in init with Bouncy Castle's PKCS7Padding, which pads to the
        // engine's block size.
        if (padding.equalsIgnoreCase("PKCS5Padding"))
            this.padding = true;
        else if (padding.equalsIgnoreCase("NoPadding"))
            this.padding = false;
        else
            throw new ParameterException(padding + "은 알 수 없는 패딩입니다.");
    }

    @Override
    protected void init(int mode, AlgorithmParams key, SecureRandom random) throws InvalidKeyException2 {
        // Delegates with a null spec, so the chained modes rely on resolveIv. A plain
        // InvalidKeyException is rewrapped because this overload declares only
        // InvalidKeyException2, which is caught first since it is a subclass.
        try {
            init(mode, key, (AlgorithmParameterSpec) null, random);
        } catch (InvalidKeyException2 e) {
            throw e;
        } catch (InvalidKeyException e) {
            throw new InvalidKeyException2(e.getMessage());
        }
    }

    @Override
    protected void init(int mode, AlgorithmParams key, AlgorithmParametersService params, SecureRandom random)
            throws InvalidKeyException2, InvalidKeyException {
        AlgorithmParameterSpec spec = null;
        if (params != null) {
            try {
                // Only an IV spec is taken from the parameters; a null params object leaves spec
                // null.
                spec = params.getParameterSpec(IvParameterSpec.class);
            } catch (InvalidParameterSpecException e) {
                throw new InvalidKeyException(e.getMessage());
            }
        }
        init(mode, key, spec, random);
    }

    @Override
    protected void init(int mode, AlgorithmParams key, AlgorithmParameterSpec spec, SecureRandom random)
            throws InvalidKeyException2, InvalidKeyException {
        if (mode != RawCipher.ENCRYPT_MODE && mode != RawCipher.DECRYPT_MODE)
            throw new InvalidKeyException2(mode + "은 알 수 없는 암호 모드입니다.");
        if (key == null || key.getEncoded() == null)
            throw new InvalidKeyException2(algorithm + " 키가 없습니다.");

        // ECB ignores the IV; CBC, CFB and OFB take it from the spec or make one when encrypting.
        boolean ecb = blockMode.equals("ECB");
        // Feedback size in bits for CFB and OFB, one full block: 64 for DES, 128 for SEED.
        int bits = engine.getBlockSize() * 8;
        // Kept in the field so getIV and getParameters can report it after init.
        iv = ecb ? null : RawCipher.resolveIv(mode, spec, random, engine.getBlockSize());
        BlockCipher chain = ecb ? engine : blockMode.equals("CBC") ? CBCBlockCipher.newInstance(engine)
                : blockMode.equals("CFB") ? CFBBlockCipher.newInstance(engine, bits) : new OFBBlockCipher(engine, bits);
        // Without padding, doFinal may raise DataLengthException on a partial last block, which
        // finish reports as IllegalBlockSizeException.
        cipher = padding ? new PaddedBufferedBlockCipher(chain, new PKCS7Padding())
                : new DefaultBufferedBlockCipher(chain);
        // The engine checks the key length in cipher.init and throws IllegalArgumentException for
        // a wrong size, e.g. a 20-byte DESede key; that is reported as InvalidKeyException2.
        KeyParameter keyParam = new KeyParameter(key.getEncoded());
        try {
            // ParametersWithIV carries the IV for the chained modes; ECB gets the bare key.
            cipher.init(mode == RawCipher.ENCRYPT_MODE, ecb ? keyParam : new ParametersWithIV(keyParam, iv));
        } catch (IllegalArgumentException e) {
            throw new InvalidKeyException2(algorithm + " 키가 올바르지 않습니다: " + e.getMessage());
        }
    }

    @Override
    protected byte[] update(byte[] input, int offset, int len) {
        // getUpdateOutputSize counts buffered plus new bytes in whole blocks, but processBytes may
        // hold the last full block back: with 8-byte blocks and an empty buffer, 16 bytes in can
        // write only 8, so the array is cut to n.
        byte[] out = new byte[cipher.getUpdateOutputSize(len)];
        int n = cipher.processBytes(input, offset, len, out, 0);
        return ArrayUtils.copyOf(out, n);
    }

    @Override
    protected int update(byte[] input, int offset, int len, byte[] output, int outputOffset) throws CRLException {
        // The caller's array must hold the worst case from outputOffset on; a null array is
        // reported as too short as well.
        if (output == null || output.length - outputOffset < cipher.getUpdateOutputSize(len))
            throw new CRLException("출력 버퍼가 작습니다.");
        return cipher.processBytes(input, offset, len, output, outputOffset);
    }

    @Override
    protected byte[] doFinal(byte[] input, int offset, int len) throws IllegalBlockSizeException, BadPaddingException {
        // getOutputSize is an upper bound that includes any padding block, e.g. 16 bytes encrypted
        // with PKCS5Padding in 8-byte blocks needs 24; decryption usually writes fewer, so the
        // result is trimmed.
        byte[] out = new byte[cipher.getOutputSize(len)];
        return ArrayUtils.copyOf(out, finish(input, offset, len, out, 0));
    }

    @Override
    protected int doFinal(byte[] input, int offset, int len, byte[] output, int outputOffset)
            throws CRLException, IllegalBlockSizeException, BadPaddingException {
        if (output == null || output.length - outputOffset < cipher.getOutputSize(len))
            throw new CRLException("출력 버퍼가 작습니다.");
        return finish(input, offset, len, output, outputOffset);
    }

    private int finish(byte[] input, int offset, int len, byte[] output, int outputOffset)
            throws IllegalBlockSizeException, BadPaddingException {
        try {
            // Skipping processBytes for len 0 lets doFinal just flush what earlier update calls
            // buffered; doFinal writes after the n bytes already placed.
            int n = (len > 0) ? cipher.processBytes(input, offset, len, output, outputOffset) : 0;
            return n + cipher.doFinal(output, outputOffset + n);
        } catch (InvalidCipherTextException e) {
            // reset drops buffered input and restarts the chain so the object can be used again
            // after a bad padding or block-length error.
            cipher.reset();
            throw new BadPaddingException(e.getMessage());
        } catch (DataLengthException e) {
            cipher.reset();
            throw new IllegalBlockSizeException(e.getMessage());
        }
    }

    @Override
    protected int getOutputSize(int inputLen) {
        return cipher.getOutputSize(inputLen);
    }

    @Override
    protected int getBlockSize() {
        return engine.getBlockSize();
    }

    @Override
    protected byte[] getIV() {
        // A copy is returned so callers cannot change the IV this object holds.
        return (iv == null) ? null : (byte[]) iv.clone();
    }

    /**
     * CBC/CFB/OFB 의 IV 를 OCTET STRING 매개변수로 돌려준다. ECB 이거나 초기화 전이면 null.
     */
    @Override
    protected AlgorithmParametersService getParameters() {
        // A null IV means ECB or no init yet. Otherwise the result wraps IvParameters under the
        // hsjpki provider, and an IV that init rejects yields null.
        if (iv == null)
            return null;
        AlgorithmParametersService params = new AlgorithmParametersService(new IvParameters(algorithm),
                Security.getProvider("hsjpki"), algorithm) {};
        try {
            params.init(new IvParameterSpec(iv));
        } catch (InvalidParameterSpecException e) {
            return null;
        }
        return params;
    }
}
