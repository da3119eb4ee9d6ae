package com.normerio.hsjpki.crypto;

import com.normerio.hsjpki.crypto.spec.InvalidKeySpecException;
import com.normerio.hsjpki.crypto.spec.KeySpec;

/**
 * KeyTranslatorSpi 추상 클래스는 암호화 기법별로 다양한 키변환 구현 기능을 할수 있게하는 클래스이다.
 */
public abstract class KeyTranslatorSpi {
    // 키에서 키 스펙을 얻는 메소드
    protected abstract KeySpec getKeySpec(KeyObject key, Class keySpec) throws InvalidKeySpecException;
    // 공개 키를 생성하는 메소드
    protected abstract KeyObject generatePublic(KeySpec keySpec) throws InvalidKeySpecException;
    // 하나의 서비스 제공자의 키를 다른 서비스 제공자에서 사용 가능한 키로 변환하는 메소드
    protected abstract KeyObject translateKey(KeyObject key) throws InvalidKeyException2;
}
