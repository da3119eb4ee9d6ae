package com.normerio.hsjpki.crypto.spec;

/**
 * 알고리즘 파라미터 스펙의 표지(marker) 인터페이스.
 */
public interface AlgorithmParameterSpec extends java.security.spec.AlgorithmParameterSpec {
}
