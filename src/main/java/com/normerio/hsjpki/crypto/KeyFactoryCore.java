package com.normerio.hsjpki.crypto;

import com.normerio.hsjpki.crypto.spec.InvalidKeySpecException;
import com.normerio.hsjpki.crypto.spec.KeySpec;

/**
 * KeyFactory 에서 받은 요청에 따라 Key 변환 작업을 해주는 역할을 한다.
 * 
 */

public abstract class KeyFactoryCore
{
	/**
	 * 주어진 KeySpec 과 부가 데이터로부터 PrivateKey 객체를 생성하는 메소드.
	 */
	protected abstract PrivateKey2 generatePrivate(KeySpec keySpec, byte[] algParams) throws InvalidKeySpecException;

	/**
	 * 주어진 key 를 해당 provider가 다룰 수 있는 key 로 변환한다.
	 */
	protected abstract AlgorithmParams translateKey(AlgorithmParams algorithmParams) throws InvalidKeyException2;

	/**
	 * 이 함수를 호출하여, key 데이터를 KeySpec의 형태로 변환한다.
	 * 
	 * @param algorithmParams
	 *            KeySpec으로 변환될 원본 키.
	 * @param keySpec
	 *            변환대상 KeySpec의 Class 정보
	 */
	protected abstract KeySpec getKeySpec(AlgorithmParams algorithmParams, Class keySpec) throws InvalidKeySpecException;

	/**
	 * 주어진 KeySpec으로부터 PublicKey를 만들어내는 메소드.
	 * 
	 * @param keySpec
	 *            public key 정보가 담긴 KeySpec.
	 * @return PublicKey 해당 알고리즘의 public key
	 */
	protected abstract PublicKey2 generatePublic(KeySpec keySpec) throws InvalidKeySpecException;
}
