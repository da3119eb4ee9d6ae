package com.normerio.hsjpki.crypto.spec;

/**
 * 키 스펙의 표지(marker) 인터페이스.
 */
public interface KeySpec extends java.security.spec.KeySpec {
}
