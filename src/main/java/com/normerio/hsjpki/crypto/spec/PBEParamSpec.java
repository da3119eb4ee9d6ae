package com.normerio.hsjpki.crypto.spec;

/**
 * 패스워드 기반 암호(PBE)의 파라미터: salt 와 반복 횟수.
 */
public class PBEParamSpec implements AlgorithmParameterSpec {
    private final byte[] salt;
    private final int iterationCount;

    public PBEParamSpec(byte[] salt, int iterationCount) {
        this.salt = (salt == null) ? null : salt.clone();
        this.iterationCount = iterationCount;
    }

    /**
     * salt 가 없거나 반복 횟수가 1보다 작으면 InvalidParameterSpecException 을 던진다.
     */
    public void validate() throws InvalidParameterSpecException {
        if (salt == null || salt.length == 0)
            throw new InvalidParameterSpecException("PBE 파라미터에 salt가 없습니다.");
        if (iterationCount < 1)
            throw new InvalidParameterSpecException("PBE 파라미터의 반복 횟수가 올바르지 않습니다.");
    }

    public byte[] getSalt() {
        return (salt == null) ? null : salt.clone();
    }

    public int getIterationCount() {
        return iterationCount;
    }
}
