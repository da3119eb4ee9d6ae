package com.normerio.hsjpki.crypto.provider.cipher;

import org.bouncycastle.crypto.engines.SEEDEngine;

/**
 * KS X 1213 SEED 블록 암호 (128비트 블록과 키). "SEED/CBC/PKCS5Padding" 처럼 모드와 패딩을 붙여 쓴다.
 */
public class SEED extends BlockModeCipher {
    public SEED() {
        super(new SEEDEngine(), "SEED");
    }
}
