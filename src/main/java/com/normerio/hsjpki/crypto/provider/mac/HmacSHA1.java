package com.normerio.hsjpki.crypto.provider.mac;

import com.normerio.hsjpki.crypto.provider.md.SHA1;

/**
 * SHA-1 을 쓰는 HMAC (Mac "HmacSHA").
 */
public class HmacSHA1 extends Hmac {
    public HmacSHA1() {
        super(new SHA1());
    }
}
