package com.normerio.hsjpki.crypto;

import com.normerio.hsjpki.crypto.spec.AlgorithmParameterSpec;

import java.security.SecureRandom;

/**
 * Provider 로부터 KeyGenerator SPI 객체를 얻어, 그 SPI 객체로 key 를 생성한다.
 *
 */

public class KeyGeneratorService
{
	/**
	 * Service Provider 에 지정되어 있는 SPI클래스 인스턴스
	 */
	private final KeyGeneratorSpi spi;
	
	/**
	 * 해당 서비스가 등록된 Provider
	 */
	private final ProviderInfo info;
	
	/**
	 * 해당 Key 생성시 사용된 알고리즘 이름
	 */
	private final String algorithm;
	
	/**
	 * Constructor
	 * protected..
	 * @param keygeneratorspi		SPI 클래스의 인스턴스.
	 * @param securityInfo			해당 프로바이더 정보
	 * @param algorithm				알고리즘 타입.
	 */	
	protected KeyGeneratorService(KeyGeneratorSpi keygeneratorspi, ProviderInfo securityInfo, String algorithm)
	{
		this.spi = keygeneratorspi;
		this.info = securityInfo;
		this.algorithm = algorithm;
	}
	
	/**
	 * Alg.로부터 KeyGenerator를 직접 만드는 메소드이다.
	 * @param algorithm		알고리즘 타입
	 */		
	public static final KeyGeneratorService getInstance(String algorithm) throws AlgorithmException
	{
		try
		{
			// A null provider name is passed on. CertificateException is turned into a
			// RuntimeException.
			return getInstance(algorithm, null);
		}
		catch(CertificateException e)
		{
			e.printStackTrace();
			throw new RuntimeException("내부 오류 발생!");
		}
	}	

	/**
	 * Alg. 와 provider로 부터 KeyGenerator를 직접 만드는 메소드이다.
	 * @param algorithm		알고리즘 타입
	 * @param provider	    해당 Provider 이름
	 */		
	public static final KeyGeneratorService getInstance(String algorithm, String provider)
			throws AlgorithmException, CertificateException
	{
		// The registered class is cast to KeyGeneratorSpi; any other type throws
		// ClassCastException.
		ProviderService providerService = new ProviderService(algorithm, "KeyGenerator", provider);
		KeyGeneratorSpi spi = (KeyGeneratorSpi)providerService.newInstance();
		// The full algorithm string is stored as given, without splitting on "/".
		return new KeyGeneratorService(spi, providerService.getProvider(), algorithm);
	}
	
	/**
	 * 해당 meta algorithm의 String타입 이름을 반환한다.
	 */
	public final String getAlgorithm()
	{
		return algorithm;
	}

	/*
	*  @param keysize		Key 사이즈
	*/		
	public final void init(int keysize)
	{
		// No random source is passed to the SPI.
		spi.init(keysize, null);
	}

	/*
	*  @param keysize		Key 사이즈
	*  @param random		난수 생성기
	*/		
	public final void init(int keysize, SecureRandom random)
	{
		spi.init(keysize, random);
	}

	/*
	*  @param algorithmParameterSpec		알고리즘 파라미터
	*/		
	public final void init(AlgorithmParameterSpec algorithmParameterSpec)
	throws InvalidKeyException
	{
		// No random source is passed to the SPI.
		spi.init(algorithmParameterSpec, null);
	}

	/*
	*  @param algorithmParameterSpec		알고리즘 파라미터
	*  @param random		난수 생성기
	*/		
	public final void init(AlgorithmParameterSpec algorithmParameterSpec, SecureRandom random)
	throws InvalidKeyException
	{
		spi.init(algorithmParameterSpec, random);
	}

	/*
	*  @param random	난수 생성기
	*/		
	public final void init(SecureRandom random)
	{
		spi.init(random);
	}
	
	/*
	*  새 key 를 생성한다.
	*/		
	public final KeyObject generateKey()
	{
		// The SPI produces a new key on each call; no init check is made here.
		return spi.generateKey();
	}
	
	/**
	 * 해당 Provider의 값을 반환한다.
	 */
	public final ProviderInfo getProvider()
	{
		return info;
	}
}
