package com.normerio.hsjpki.crypto;

/**
 * 공개키 인터페이스.
 */
public interface PublicKey2 extends AlgorithmParams {
}
