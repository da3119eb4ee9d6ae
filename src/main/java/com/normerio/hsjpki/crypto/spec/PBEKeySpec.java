package com.normerio.hsjpki.crypto.spec;

/**
 * 패스워드 기반 암호(PBE)의 키 스펙.
 */
public class PBEKeySpec extends javax.crypto.spec.PBEKeySpec implements KeySpec {
    public PBEKeySpec(char[] password) {
        super(password);
    }
}
