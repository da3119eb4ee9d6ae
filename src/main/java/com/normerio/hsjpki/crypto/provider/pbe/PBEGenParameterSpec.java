package com.normerio.hsjpki.crypto.provider.pbe;

import com.normerio.hsjpki.crypto.spec.AlgorithmParameterSpec;

/**
 * PBE 파라미터를 새로 만들 때 쓰는 값: salt 의 길이(바이트)와 반복 횟수.
 */
public class PBEGenParameterSpec implements AlgorithmParameterSpec {
    private final int saltLength;
    private final int iterationCount;

    public PBEGenParameterSpec(int saltLength, int iterationCount) {
        this.saltLength = saltLength;
        this.iterationCount = iterationCount;
    }

    public int getSaltLength() {
        return saltLength;
    }

    public int getIterationCount() {
        return iterationCount;
    }
}
