package com.normerio.hsjpki.pki.pkcs;

import com.normerio.hsjpki.crypto.KeyObject;
import com.normerio.hsjpki.crypto.KeyTranslatorSpi;
import com.normerio.hsjpki.crypto.InvalidKeyException2;
import com.normerio.hsjpki.crypto.provider.key.PBEKey;
import com.normerio.hsjpki.crypto.spec.InvalidKeySpecException;
import com.normerio.hsjpki.crypto.spec.KeySpec;
import com.normerio.hsjpki.crypto.spec.PBEKeySpec;

/**
 * 이 클래스는 패스워드 기반의 개인키를 관리하기 위한
 * {@link com.normerio.hsjpki.crypto.KeyTranslatorSpi} 클래스입니다.
 */
public final class PKCS5KeyFactory extends KeyTranslatorSpi {

  /**
   * 입력된 <code>PBEKey</code>로부터 <code>PBEKeySpec</code>을 생성한다.
   * @param key PKCS #5 표준을 구현하는 PBE 방식의 키
   * @param type 변환을 원하는 KeySpec 클래스
   * @return PBEKeySpec 인스턴스
   * @throws InvalidKeySpecException <code>PBEKey</code>가 아니거나
   * 변환을 원하는 KeySpec 클래스가 <code>PBEKeySpec</code>이 아닌 경우
   */
  @Override
  protected KeySpec getKeySpec(KeyObject key,
                               Class type) throws InvalidKeySpecException {

    // Any other KeyObject is rejected here, even one that also holds a password.
    if (!(key instanceof PBEKey))
      throw new InvalidKeySpecException("PBEKey만 변환할 수 있습니다.");

    // Passes for PBEKeySpec or a subclass of it; a wider type such as KeySpec is rejected. The
    // result is always a plain PBEKeySpec.
    if (!PBEKeySpec.class.isAssignableFrom(type))
      throw new InvalidKeySpecException("키를 KeySpec으로 변환할 수 없습니다.");

    return new PBEKeySpec(((PBEKey)key).getPassword());
  }

  /**
   * 입력된 <code>PBEKeySpec</code>으로부터 <code>PBEKey</code>를 생성한다.
   * @param spec 키 생성에 사용할 <code>PBEKeySpec</code>
   * @return <code>PBEKey</code>
   * @throws InvalidKeySpecException {@code spec}이 <code>PBEKeySpec</code>이 아닌 경우
   */
  @Override
  protected KeyObject generatePublic(KeySpec spec) throws InvalidKeySpecException {

    if (!(spec instanceof PBEKeySpec))
      throw new InvalidKeySpecException("PBEKeySpec만 허용됩니다.");

    return new PBEKey((PBEKeySpec)spec);
  }

  /**
   * 입력된 <code>KeyObject</code>를 <code>PBEKey</code>로
   * 변환된 인스턴스를 생성한다.
   * @param key 변환될 키
   * @return <code>PBEKey</code>
   * @throws InvalidKeyException2 <code>PBEKey</code> 변환 중 오류 발생
   */
  @Override
  protected KeyObject translateKey(KeyObject key) throws InvalidKeyException2 {

    // Any KeyObject is accepted. Its encoded bytes become password characters through the platform
    // default charset, so non-ASCII bytes may differ between platforms.
    return new PBEKey(new String(key.getEncoded()).toCharArray());
  }
}
