package com.normerio.hsjpki.crypto.provider.pbe;

import com.normerio.hsjpki.crypto.provider.md.MD5;

/**
 * PKCS#5 pbeWithMD5AndDES-CBC: DK = PBKDF1-MD5(패스워드, salt, 반복 횟수), 키 = DK 의 앞 8바이트,
 * IV = 뒤 8바이트, DES/CBC/PKCS5Padding.
 */
public class PBEWithMD5AndDES extends PBECipher {

    public PBEWithMD5AndDES() {
        super("DES/CBC/PKCS5Padding");
    }

    @Override
    protected byte[][] deriveKeyAndIv(byte[] password, byte[] salt, int iterationCount) {
        byte[] dk = pbkdf1(new MD5(), password, salt, iterationCount);
        return new byte[][] { part(dk, 0, 8), part(dk, 8, 8) };
    }
}
