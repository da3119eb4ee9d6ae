package com.normerio.hsjpki.crypto;

/**
 * 개인키 인터페이스.
 */
public interface PrivateKey2 extends AlgorithmParams {
}
