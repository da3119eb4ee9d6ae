/*
 * Runs the RC4 stream cipher through the CipherCore operations with no buffering: each update
 * transforms exactly the bytes given and advances one shared keystream. All three init overloads
 * come down to the same key setup and ignore IV specs and parameters, and doFinal returns the
 * engine to its just-keyed state.
 */
package com.normerio.hsjpki.crypto.provider.cipher;

import com.normerio.hsjpki.crypto.AlgorithmParametersService;
import com.normerio.hsjpki.crypto.AlgorithmParams;
import com.normerio.hsjpki.crypto.CRLException;
import com.normerio.hsjpki.crypto.CipherCore;
import com.normerio.hsjpki.crypto.InvalidKeyException2;
import com.normerio.hsjpki.crypto.spec.AlgorithmParameterSpec;

import org.bouncycastle.crypto.engines.RC4Engine;
import org.bouncycastle.crypto.params.KeyParameter;

import java.security.SecureRandom;

/**
 * RC4 스트림 암호 (Bouncy Castle 의 RC4 엔진). IV 를 받지 않는다. 변환 이름의 모드와 패딩
 * ("RC4/ECB/PKCS5Padding")은 받기만 하고 쓰지 않는다.
 */
public class RC4 extends CipherCore {

    /**
     * Keystream state lives here between calls, so two update calls of 3 and 5 bytes give the same
     * output as one call of 8.
     */
    private final RC4Engine engine = new RC4Engine();

    @Override
    protected void setMode(String mode) {
    }

    @Override
    protected void setPadding(String padding) {
    }

    @Override
    protected void init(int mode, AlgorithmParams key, SecureRandom random) throws InvalidKeyException2 {
        // Only the two cipher modes are accepted; RC4 combines data with its keystream by XOR, so
        // both modes give the same transform.
        if (mode != RawCipher.ENCRYPT_MODE && mode != RawCipher.DECRYPT_MODE)
            throw new InvalidKeyException2(mode + "은 알 수 없는 암호 모드입니다.");
        if (key == null || key.getEncoded() == null)
            throw new InvalidKeyException2("RC4 키가 없습니다.");
        try {
            engine.init(mode == RawCipher.ENCRYPT_MODE, new KeyParameter(key.getEncoded()));
        } catch (IllegalArgumentException e) {
            throw new InvalidKeyException2("RC4 키가 올바르지 않습니다: " + e.getMessage());
        }
    }

    @Override
    protected void init(int mode, AlgorithmParams key, AlgorithmParameterSpec spec, SecureRandom random)
            throws InvalidKeyException2 {
        init(mode, key, random);
    }

    @Override
    protected void init(int mode, AlgorithmParams key, AlgorithmParametersService params, SecureRandom random)
            throws InvalidKeyException2 {
        init(mode, key, random);
    }

    @Override
    protected byte[] update(byte[] input, int offset, int len) {
        // Output always has len bytes; for len 0 the engine is not called and an empty array is
        // returned.
        byte[] out = new byte[len];
        if (len > 0)
            engine.processBytes(input, offset, len, out, 0);
        return out;
    }

    @Override
    protected int update(byte[] input, int offset, int len, byte[] output, int outputOffset) throws CRLException {
        // Needs only len free bytes from outputOffset because nothing is buffered; the return
        // value is always len.
        if (output == null || output.length - outputOffset < len)
            throw new CRLException("출력 버퍼가 작습니다.");
        if (len > 0)
            engine.processBytes(input, offset, len, output, outputOffset);
        return len;
    }

    /** 처리한 뒤 엔진을 처음 키 상태로 되돌린다. */
    @Override
    protected byte[] doFinal(byte[] input, int offset, int len) {
        // doFinal on 5 bytes returns exactly 5 bytes; no padding or trailing block is produced.
        byte[] out = update(input, offset, len);
        engine.reset();
        return out;
    }

    @Override
    protected int doFinal(byte[] input, int offset, int len, byte[] output, int outputOffset) throws CRLException {
        int n = update(input, offset, len, output, outputOffset);
        engine.reset();
        return n;
    }

    @Override
    protected int getOutputSize(int inputLen) {
        return inputLen;
    }

    /**
     * 0 marks a stream cipher that has no block size.
     */
    @Override
    protected int getBlockSize() {
        return 0;
    }

    @Override
    protected byte[] getIV() {
        return null;
    }

    @Override
    protected AlgorithmParametersService getParameters() {
        return null;
    }
}
