package com.normerio.hsjpki.crypto;

import com.normerio.hsjpki.crypto.spec.InvalidKeySpecException;
import com.normerio.hsjpki.crypto.spec.KeySpec;

/**
 * 대칭 암호화의 secret key 객체를 생성하고 변환하는 역할을 한다.
 * SecretKeyFactory에 대한 Provider 별로, 이 클래스에 의해 객체를 생성한다.
 * 
 */

public class SecretKeyFactoryService
{
	/**
	 * 키 팩토리의 SPI 클래스 인스턴스.
	 */
	private final KeyTranslatorSpi spi;

	/**
	 * 해당 서비스가 등록된 Provider
	 */
	private final ProviderInfo info;

	/**
	 * 해당 대칭키 팩토리의 알고리즘 명칭
	 */
	private final String algorithm;

	/**
	 * 생성자
	 * 
	 * @param spi
	 *            SecretKeyFactory SPI 클래스의 구체적 인스턴스.
	 * @param provider
	 *            프로바이더 정보
	 * @param algorithm
	 *            알고리즘 타입.
	 */
	protected SecretKeyFactoryService(KeyTranslatorSpi spi, ProviderInfo provider,
			String algorithm)
	{
		this.spi = spi;
		this.info = provider;
		this.algorithm = algorithm;
	}

	/**
	 * Alg. 로부터 'SecretKeyFactory' 객체를 생성해내는 factory 메소드.
	 * 
	 * @param algorithm
	 *            알고리즘 타입
	 */
	public final static SecretKeyFactoryService getInstance(String algorithm) throws AlgorithmException
	{
		try
		{
			// A null provider name is passed on. CertificateException is turned into a
			// RuntimeException.
			return getInstance(algorithm, null);
		}
		catch (CertificateException e)
		{
			e.printStackTrace();
			throw new RuntimeException("내부 오류 발생!");
		}
	}

	/**
	 * Algorithm and provider 정보로부터 'SecretKeyFactory' 객체를 생성해내는 factory 메소드.
	 * 
	 * @param algorithm
	 *            알고리즘 타입
	 * @param providerName
	 *            사용할 프로바이더 명칭.
	 */
	public final static SecretKeyFactoryService getInstance(String algorithm, String providerName)
			throws AlgorithmException, CertificateException
	{
		// The registered class is cast to KeyTranslatorSpi; any other type throws
		// ClassCastException.
		ProviderService providerservice = new ProviderService(algorithm, "SecretKeyFactory", providerName);
		KeyTranslatorSpi ks = (KeyTranslatorSpi) providerservice.newInstance();

		// The algorithm is stored as passed, and getAlgorithm returns that same string.
		return new SecretKeyFactoryService(ks, providerservice.getProvider(), algorithm);
	}

	/**
	 * 이 함수를 호출하여, KeyObject 내부의 key 데이터를 KeySpec의 형태로 변환한다.
	 * 
	 * @param key
	 *            KeySpec으로 변환될 KeyObject타입의 원본 키.
	 * @param keySpec
	 *            변환대상 KeySpec의 Class 정보
	 */
	public final KeySpec getKeySpec(KeyObject key, Class keySpec)
			throws InvalidKeySpecException
	{
		// Whether the requested spec class is supported is decided by the SPI, which throws
		// InvalidKeySpecException if not.
		return spi.getKeySpec(key, keySpec);
	}

	/**
	 * 주어진 KeySpec으로부터 key 객체를 생성하는 메소드이다.
	 */
	public final KeyObject generateSecret(KeySpec keySpec)
			throws InvalidKeySpecException
	{
		return spi.generatePublic(keySpec);
	}

	/**
	 * 주어진 key 를 해당 provider가 다룰 수 있는 key 로 변환한다.
	 * 
	 * @param key
	 *            변환할 key
	 */
	public final KeyObject translateKey(KeyObject key) throws InvalidKeyException2
	{
		// The SPI decides whether the key can be converted and throws InvalidKeyException2 if not.
		return spi.translateKey(key);
	}

	/**
	 * SecretKeyFactory 객체의 알고리즘 이름을 String type으로 리턴한다.
	 */
	public final String getAlgorithm()
	{
		return algorithm;
	}

	/**
	 * 해당 Provider의 값을 반환한다.
	 */
	public final ProviderInfo getProvider()
	{
		return info;
	}
}
