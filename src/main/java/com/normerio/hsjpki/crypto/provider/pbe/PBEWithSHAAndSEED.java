package com.normerio.hsjpki.crypto.provider.pbe;

import com.normerio.hsjpki.crypto.provider.md.SHA1;

/**
 * pbeWithSHA1AndSEED-CBC (1.2.410.200004.1.15), NPKI 개인키의 암호: DK = PBKDF1-SHA1(패스워드, salt, 반복 횟수),
 * 키 = DK 의 앞 16바이트, IV = SHA-1(DK 의 뒤 4바이트) 의 앞 16바이트, SEED/CBC/PKCS5Padding.
 */
public class PBEWithSHAAndSEED extends PBECipher {

    public PBEWithSHAAndSEED() {
        super("SEED/CBC/PKCS5Padding");
    }

    @Override
    protected byte[][] deriveKeyAndIv(byte[] password, byte[] salt, int iterationCount) {
        byte[] dk = pbkdf1(new SHA1(), password, salt, iterationCount);
        byte[] iv = new SHA1().digest(part(dk, 16, 4));
        return new byte[][] { part(dk, 0, 16), part(iv, 0, 16) };
    }
}
