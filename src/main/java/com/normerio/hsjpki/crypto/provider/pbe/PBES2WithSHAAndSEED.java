/*
 * Runs SEED/CBC/PKCS5Padding under a key derived by PBKDF2. init fills the salt, iteration count,
 * key length and IV fields, deriveKeyAndIv reads the key length and IV from them, and
 * getParameters exports all four as PBES2 parameters. init must therefore set these fields before
 * it calls deriveKeyAndIv. getParameters returns null until an init has set a salt.
 */
package com.normerio.hsjpki.crypto.provider.pbe;

import com.normerio.hsjpki.crypto.AlgorithmParametersService;
import com.normerio.hsjpki.crypto.AlgorithmParams;
import com.normerio.hsjpki.crypto.CipherWrapper;
import com.normerio.hsjpki.crypto.InvalidKeyException;
import com.normerio.hsjpki.crypto.InvalidKeyException2;
import com.normerio.hsjpki.crypto.KeyGeneratorService;
import com.normerio.hsjpki.crypto.spec.AlgorithmParameterSpec;
import com.normerio.hsjpki.crypto.spec.PBES2ParamSpec;
import com.normerio.hsjpki.pki.util.CryptoRuntimeException;

import java.security.SecureRandom;

/**
 * PBES2 (PKCS#5 v2.0) 에 PBKDF2-HmacSHA1 키 유도와 SEED/CBC/PKCS5Padding. IV 는 매개변수에 있다.
 * 복호화에는 PBES2ParamSpec 을, 암호화에는 PBES2ParamSpec 또는 PBEGenParameterSpec(새 salt 와 IV)을 준다.
 */
public class PBES2WithSHAAndSEED extends PBECipher {

    private byte[] salt;
    private int iterationCount;
    private int keyLength;
    private byte[] iv;

    public PBES2WithSHAAndSEED() {
        super("SEED/CBC/PKCS5Padding");
    }

    @Override
    protected Class getParamSpecClass() {
        return PBES2ParamSpec.class;
    }

    @Override
    protected void init(int mode, AlgorithmParams key, AlgorithmParameterSpec spec, SecureRandom random)
            throws InvalidKeyException2, InvalidKeyException {
        // A PBES2ParamSpec is accepted in either mode, and its getters hand back copies.
        if (spec instanceof PBES2ParamSpec) {
            PBES2ParamSpec p = (PBES2ParamSpec) spec;
            salt = p.getSalt();
            iterationCount = p.getIterationCount();
            keyLength = p.getKeyLength();
            iv = p.getIV();
        } else if (spec instanceof PBEGenParameterSpec && mode == CipherWrapper.ENCRYPT_MODE) {
            // Encryption with a PBEGenParameterSpec draws a fresh salt of the requested length and
            // a 16-byte IV from random. It fixes the key length at 16 bytes, the SEED key size.
            salt = newSalt(((PBEGenParameterSpec) spec).getSaltLength(), random);
            iterationCount = ((PBEGenParameterSpec) spec).getIterationCount();
            keyLength = 16;
            iv = newSalt(16, random);
        } else {
            throw new InvalidKeyException("PBES2ParamSpec 또는 (암호화에서) PBEGenParameterSpec이 필요합니다.");
        }
        // A PBES2ParamSpec built with a null salt or IV reaches this point with nulls and is
        // refused before key derivation.
        if (salt == null || iv == null)
            throw new InvalidKeyException("PBES2 매개변수에 salt 또는 IV가 없습니다.");
        // Index 0 of the result is the key and index 1 is the IV, and startCipher receives them in
        // that order.
        byte[][] keyAndIv = deriveKeyAndIv(password(key), salt, iterationCount);
        startCipher(mode, keyAndIv[0], keyAndIv[1]);
    }

    /**
     * 키 = PBKDF2-HmacSHA1(패스워드, salt, 반복 횟수, keyLength), IV 는 매개변수의 것.
     */
    @Override
    protected byte[][] deriveKeyAndIv(byte[] password, byte[] salt, int iterationCount) {
        try {
            // This provider's PBKDF2 generator is asked for keyLength bytes. The IV is returned as
            // stored and is not derived.
            KeyGeneratorService kdf = KeyGeneratorService.getInstance("PBKDF2", "hsjpki");
            kdf.init(new PBEKeyParameterSpec(password, salt, iterationCount, keyLength));
            return new byte[][] { kdf.generateKey().getEncoded(), iv };
        } catch (Exception e) {
            throw new CryptoRuntimeException("PBKDF2 키 유도에 실패했습니다: " + e);
        }
    }

    @Override
    protected AlgorithmParametersService getParameters() {
        if (salt == null)
            return null;
        try {
            AlgorithmParametersService params = AlgorithmParametersService.getInstance("PBES2", "hsjpki");
            params.init(new PBES2ParamSpec(salt, iterationCount, keyLength, iv));
            return params;
        } catch (Exception e) {
            throw new RuntimeException(e.toString());
        }
    }
}
