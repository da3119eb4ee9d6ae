package com.normerio.hsjpki.crypto.provider.cipher;

import org.bouncycastle.crypto.engines.DESedeEngine;

/**
 * Triple DES(DESede, EDE) 블록 암호 (64비트 블록, 16 또는 24바이트 키).
 */
public class TripleDES extends BlockModeCipher {
    public TripleDES() {
        super(new DESedeEngine(), "DESede");
    }
}
