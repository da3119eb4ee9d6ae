package com.normerio.hsjpki.crypto;

/**
 * 대칭키(비밀키) 인터페이스.
 */
public interface KeyObject extends AlgorithmParams {
}
