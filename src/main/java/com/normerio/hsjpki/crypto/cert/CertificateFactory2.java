package com.normerio.hsjpki.crypto.cert;

import com.normerio.hsjpki.crypto.AlgorithmException;
import com.normerio.hsjpki.crypto.CertificateException;
import com.normerio.hsjpki.crypto.ProviderInfo;
import com.normerio.hsjpki.crypto.collection.ObjectCollection;

import java.io.InputStream;

/**
 * 이 클래스는 인증서와 CRL을 생성하기 위해 사용된다.
 */
public class CertificateFactory2 {
	
	/**
	 * Set once at construction. Every generate method passes its stream straight to this SPI.
	 */
	private CertificateFactorySpi spi;
	private ProviderInfo provider;
	private String type;
	
	/**
	 * 특정 타입에 대한 SPI(Service Provider Interface)를 this.spi에 저장하고,
	 * SPI 생성에 사용된 Provider 객체를 this.provider에 저장한다.
	 * 
	 * @param spi
	 * @param provider
	 * @param type
	 */
	protected CertificateFactory2(CertificateFactorySpi spi, ProviderInfo provider, String type) {
		this.spi = spi;
		this.provider = provider;
		this.type = type;
	}
	
    /**
     * 인증서 팩토리 객체를 반환한다.
     */
    public final static CertificateFactory2 getInstance(String type) throws CertPathException {
        try {
                // A null provider name searches all installed providers in order. Any
                // CertificateException is rethrown as a CertPathException.
                return getInstance(type, null);
        } catch(CertificateException e) {
                throw new CertPathException();
        }
    }
    
	/**
	 * 특정 인증서 타입을 생성하는 인증서 팩토리를 반환한다.
	 * 제공자 이름이 없으면 설치된 제공자 중 해당 타입을 구현한 첫번째 제공자의 구현 클래스를 이용한다.
	 * 
	 * @param type 인증서 타입
	 * @param providerName 제공자 이름
	 * @result 인증서 팩토리
	 * @throws CertificateException
	 * @throws CertPathException 
	 */
	public final static CertificateFactory2 getInstance(String type, String providerName) 
			throws CertificateException, CertPathException {
		
		CertificateFactorySpi theSpi;
		
		// Provider 객체를 가져온다.
		ProviderLookup pl = new ProviderLookup(type, "CertificateFactory", providerName);
		ProviderInfo theProvider;
		
		try {
			// newInstance2 must run before getProvider, because the provider is only recorded once
			// a class name is found. The configured class must extend CertificateFactorySpi, or
			// this cast throws ClassCastException.
			theSpi = (CertificateFactorySpi) pl.newInstance2();
			theProvider = pl.getProvider();
			
		} catch (AlgorithmException e) {
			// An unknown type, a class that cannot be loaded and a failed instantiation all end
			// here. A missing named provider propagates as CertificateException instead.
			throw new CertPathException("해당하는 타입이 존재하지 않습니다!");
		}
		
		return new CertificateFactory2(theSpi, theProvider, type);
		
	}
	
	
	  /**
	   * 대기 중인 stream으로부터 Certificate 객체들의 컬릭션을 만든다.
	   */
	  public final ObjectCollection generateCertificates(InputStream inputStream) throws CertPathException {
	                return spi.parseCertificates(inputStream);
	  }

	/**
	 * inputStream으로 부터 인증서 데이터를 읽어들여,
	 * Certificate 객체를 생성하여 반환한다.
	 *
	 * @param inputStream
	 * @return Certificate2 객체
	 * @throws CertPathException
	 */
	public final Certificate2 generateCertificate(InputStream inputStream) throws CertPathException {
		return spi.parseCertificate(inputStream);
	}

	  /**
	   * 입력된 stream 으로부터 CRL 객체들의 컬랙션을 만든다.
	   */
	  public final ObjectCollection generateCRLs(InputStream inputStream) throws CRLException {
		return spi.parseCrls(inputStream);
		}
	  
	  /**
	   * inputStream으로 부터 CRL 데이터를 읽어들여 CRL 객체를 만든다.
	   *
	   * @param inputStream CRL 데이터
	   * @return CRL 객체
	   * @throws CRLException
	   */
	  public final CrlBase generateCRL(InputStream inputStream) throws CRLException {
	    return spi.parseCrl(inputStream);
	  }
	
	  public final String getType() {
		  return type;
	  }

	  public final ProviderInfo getProvider() {
		  return provider;
	  }

}
