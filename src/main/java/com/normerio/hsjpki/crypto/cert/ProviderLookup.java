package com.normerio.hsjpki.crypto.cert;

import com.normerio.hsjpki.crypto.AlgorithmException;
import com.normerio.hsjpki.crypto.CertificateException;
import com.normerio.hsjpki.crypto.ProviderInfo;
import com.normerio.hsjpki.crypto.Security;

/**
 * Provider 객체를 가져오기 위한 클래스
 * 
 *
 */
class ProviderLookup {
	
	/**
	 * Null until findClassName succeeds. After that it holds the provider whose entry matched.
	 */
	ProviderInfo provider;
	String algorithm;
	String service;
	String providerName;
	
	public ProviderLookup(String algorithm, String service, String provideName) {
		this.algorithm = algorithm;
		this.service = service;
		this.providerName = provideName;
	}
	
	/**
	 * 서비스 구현 클래스의 이름을 반환한다.
	 * 
	 * @return 클래스 이름
	 * @throws CertificateException 특정된 이름의 제공자를 찾을 수 없을 때 발생하는 예외
	 * @throws AlgorithmException 주어진 알고리즘(type)에 대해 SPI 구현을 찾을 수 없을 때 발생하는 예외
	 */
	private String findClassName() throws CertificateException, AlgorithmException {
		ProviderInfo providerList[] = null;
		
		// A named provider limits the search to that provider alone. Otherwise every installed
		// provider is tried in the order Security returns them, and the first match wins.
		if (providerName != null) {
			providerList = new ProviderInfo[1];
			providerList[0] = Security.getProvider(providerName);
			if (providerList[0] == null) {
				throw new CertificateException("\"" + providerName + "\" 제공자를 찾을 수 없습니다.");
			}
		} else {
			providerList = Security.getProviders();
		}
			
		/* algorithm에 대한 service class 명을 가져온다. */
		for (int i = 0; i < providerList.length; i++) {
			// Aliases are resolved per provider. For service "CertificateFactory" and algorithm
			// "X509", an entry "Alg.Alias.CertificateFactory.X509" redirects the lookup to
			// "CertificateFactory." plus that entry's value.
			String actualAlgorithm = resolveAlias(providerList[i]);
			String className = providerList[i].getProperty(service + "." + actualAlgorithm);
			
			if (null != className) {
				provider = providerList[i];
				return className;
			}
		}
		
		throw new AlgorithmException(algorithm + " 알고리즘이 구현되어 있지 않습니다.");
	}
	
	private String resolveAlias(ProviderInfo provider) {
		String aliasName = provider.getProperty("Alg.Alias." + service + "." + algorithm);
		if (aliasName == null) {
			return algorithm;
		}
		return aliasName;
	}

	public ProviderInfo getProvider() {
		return provider;
	}

	//
	// 리플렉션 API를 사용하여 provider의 실제 service 클래스의 새로운 인스턴스를 생성한다.
	//
	public Object newInstance2() throws AlgorithmException, CertificateException {
		
		// 실제 클래스 이름을 가져온다.
		String className = findClassName();
		
		try {
			// Provider 클래스의 로더를 가져온다.
			ClassLoader cl = provider.getClass().getClassLoader();
			Class spiClass;
			
			// A null loader means the provider class came from the bootstrap loader, so
			// Class.forName with this class's loader is used instead.
			if (cl == null) {
				// 이 클래스의 로더로 클래스를 로드한다.
				spiClass = Class.forName(className);
			} else {
				spiClass = cl.loadClass(className);
			}
			
			// Needs an accessible no-argument constructor. Load and instantiation failures are
			// rethrown as AlgorithmException below.
			return spiClass.newInstance();
			
		} catch (ClassNotFoundException e) {
			throw new AlgorithmException("클래스를 찾을 수 없습니다.\n" + e.toString());
		} catch (InstantiationException e) {
			throw new AlgorithmException("클래스를 초기화할 수 없습니다.\n" + e.toString());
		} catch (IllegalAccessException e) {
			throw new AlgorithmException("클래스에 접근할 수 없습니다.\n" + e.toString());
		}
	}
}
