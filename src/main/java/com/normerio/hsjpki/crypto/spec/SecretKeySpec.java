package com.normerio.hsjpki.crypto.spec;

import com.normerio.hsjpki.crypto.KeyObject;

/**
 * 바이트 배열과 알고리즘 이름으로 이루어진 비밀키 스펙. 그 자체로 키로도 쓰인다.
 */
public class SecretKeySpec extends javax.crypto.spec.SecretKeySpec implements KeySpec, KeyObject {
    public SecretKeySpec(byte[] key, String algorithm) {
        super(key, algorithm);
    }
}
