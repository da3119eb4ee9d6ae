package com.normerio.hsjpki.crypto;

import java.io.Serializable;

/**
 * 암호 엔진의 초기화에 쓰이는 키의 공통 인터페이스. 알고리즘 이름, 인코딩된 값과 그 형식을 제공한다.
 */
public interface AlgorithmParams extends Serializable {
    String getAlgorithm();

    byte[] getEncoded();

    String getFormat();
}
