package com.normerio.hsjpki.crypto;

import com.normerio.hsjpki.crypto.spec.AlgorithmParameterSpec;

/**
 * 블록 단위로 데이터를 처리하는 엔진의 추상 클래스.
 *
 */

public abstract class CipherEngine
{
    /** 복제를 지원하지 않는다. */
    @Override
    public Object clone() throws CloneNotSupportedException
    {
        // Always throws, so an engine cannot be copied through clone unless a subclass overrides
        // it.
        throw new CloneNotSupportedException();
    }

    /** 블록 크기를 리턴한다. */
    protected abstract int getBlockSize();

    /** key 와 parameter 로 엔진을 초기화한다. */
    protected abstract void init(AlgorithmParams parameter, AlgorithmParameterSpec algParamSpec)
    throws InvalidKeyException2, InvalidKeyException;

    /** 블록 단위의 update */
    protected abstract void update(byte[] input, int offset, int len);

    /** byte 단위로 update */
    protected abstract void update(byte input);

    /** 작업의 결과를 돌려준다. */
    protected abstract byte[] doFinal();

    /** 내부 상태를 reset 한다. */
    protected abstract void reset();

}
