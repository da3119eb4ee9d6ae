/*
 * Declares what an algorithm-specific parameter implementation must supply. It sets its state from
 * a parameter spec or from encoded bytes, optionally with a named decoding method, returns that
 * state as a requested spec class, and encodes it in a default or named format. No behaviour is
 * implemented here.
 */
package com.normerio.hsjpki.crypto;

import com.normerio.hsjpki.crypto.spec.AlgorithmParameterSpec;
import com.normerio.hsjpki.crypto.spec.InvalidParameterSpecException;

import java.io.IOException;

/**
 * AlgorithmParametersSpi 추상 클래스는 각 알고리즘별로 서로 다른 파라미터 기능을 구현할 수 있을수 있게 인터페이스 역활을 하는 클래스이다.
 */
public abstract class AlgorithmParametersSpi {
    protected abstract AlgorithmParameterSpec getParameterSpec(Class paramSpec) throws InvalidParameterSpecException;

    protected abstract String getAlgorithm();

    protected abstract void initParameterSpec(AlgorithmParameterSpec paramSpec) throws InvalidParameterSpecException;

    protected abstract void initFromEncoded(byte[] encodedParam) throws IOException;

    protected abstract void initFromEncoded(byte[] encodedParam, String decodingMethod) throws IOException;

    protected abstract byte[] getEncoded(String encodingMethod) throws IOException;

    protected abstract byte[] getEncoded() throws IOException;
}
