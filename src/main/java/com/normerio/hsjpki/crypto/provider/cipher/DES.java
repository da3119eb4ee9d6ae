package com.normerio.hsjpki.crypto.provider.cipher;

import org.bouncycastle.crypto.engines.DESEngine;

/**
 * DES 블록 암호 (64비트 블록, 8바이트 키).
 */
public class DES extends BlockModeCipher {
    public DES() {
        super(new DESEngine(), "DES");
    }
}
