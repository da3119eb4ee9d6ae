package com.normerio.hsjpki.crypto.cert;

/**
 * CRL 을 위한 abstract 클래스
 * 특정 인증서가 CRL에 포함되어 있는지 알아내는데 사용된다.
 */
public abstract class CrlBase {
	/**
	 * Fixed at construction with no setter. X509Crl always passes "X.509".
	 */
	private String type;

	/**
	 * CRL 타입을 결정한다.
	 * 
	 * @param type
	 */
	protected CrlBase(String type) {
		this.type = type;
	}

	/**
	 * CRL의 타입을 반환한다.
	 * 
	 * @result CRL 타입
	 */
	public final String getType() {
		return this.type;
	}
	
	/**
	 * 주어진 인증서가 이 CRL에 의해 취소되었는지 여부를 반환한다.
	 * 
	 * @param cert Certificate2
	 * @return true: 인증서 취소되었음, false: 인증서가 취소되지 않았음
	 */
	public abstract boolean isRevoked(Certificate2 cert);

	/**
	 * 이 CRL의 문자열 표현을 반환한다.
	 * 
	 * @result CRL에 대한 정보
	 */
	public abstract String toString();

}
