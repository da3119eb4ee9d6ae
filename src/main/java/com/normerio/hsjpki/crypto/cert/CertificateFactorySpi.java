package com.normerio.hsjpki.crypto.cert;

import com.normerio.hsjpki.crypto.collection.ObjectCollection;

import java.io.InputStream;

/**
 * ProviderLookup creates implementations reflectively through a no-argument constructor, and
 * CertificateFactory2 casts the result to this type, so an implementation needs both.
 */
public abstract class CertificateFactorySpi {
	
	  /**
	   * 입력된 stream으로부터 2개 이상의 인증서가 연쇄된 데이터를 파싱한다.
	   */
	  public abstract ObjectCollection parseCertificates(InputStream inputStream)
	                  throws CertPathException;

	  /**
	   * 입력된 stream 으로부터 하나의 인증서를 파싱한다.
	   */
	  public abstract Certificate2 parseCertificate(InputStream inputStream)
	     throws CertPathException;

	  /**
	   * 입력된 데이터로부터 CRL 을 파싱한다.
	   *
	   */
	  public abstract CrlBase parseCrl(InputStream inputStream) throws CRLException;

	  /**
	   * 입력된 데이터 stream 으로부터 2개 이상의 CRL이 연쇄된 데이터를 파싱한다.
	   */
	  public abstract ObjectCollection parseCrls(InputStream inputStream)
	                  throws CRLException;
}
