package com.normerio.hsjpki.pki.asn1;

import com.normerio.hsjpki.pki.util.CryptoRuntimeException;

import java.util.Hashtable;

/**
 * 키 객체와 구현 클래스 사이의 등록 정보를 관리하기 위한 클래스. 
 */
final class ASN1Register {
	/** 상위 클래스별로 키 객체와 구현 클래스 사이의 대응을 관리하는 자료구조 */
	private static Hashtable implementations = new Hashtable();
	/** 구현 클래스의 인스턴스가 캐쉬되는 자료구조 */
	private static Hashtable instanceCache = new Hashtable();

	/**
	 * 기본으로 빈 생성자. 
	 */
	public ASN1Register() {
	}

	/**
	 * 입력된 클래스의 인스턴스를 생성하기 위한 메쏘드. 
	 * @param c 인스턴스를 생성할 클래스
	 * @return 생성된 인스턴스
	 * @exception InstantiationException 선언만 되어 있으며 실제로는 생성 오류시 CryptoRuntimeException이 던져진다.
	 * @exception IllegalAccessException 선언만 되어 있으며 실제로는 생성 오류시 CryptoRuntimeException이 던져진다.
	 */
	public Object newInstance(Class c) throws InstantiationException, IllegalAccessException {
		try{
			// The class needs an accessible no-argument constructor. Reflection failures are
			// rethrown as CryptoRuntimeException, so the declared checked exceptions do not come
			// from here.
			return c.newInstance();
		}catch(InstantiationException e){
			e.printStackTrace();
			throw new CryptoRuntimeException("hsjpki 구현 생성 중 오류 발생!", e);
		}catch(IllegalAccessException e){
			e.printStackTrace();
			throw new CryptoRuntimeException("hsjpki 구현 생성 중 오류 발생!", e);
		}
	}

	/**
	 * 입력된 키 객체에 등록된 구현 클래스의 instance(객체)를 생성한다.
	 * @param c 구현이 등록된 상위 클래스.
	 * @param name 구현을 찾기 위한 키 객체
	 * @param reuse 해당 instance가 caching될 것인지 아닌지의 여부를 나타냄
	 * @return 입력된 객체의 instance(객체)를 반환한다.
	 * @exception InstantiationException 등록된 구현이 없거나 객체를 동적으로 생성하는 과정에서 에러가 난 경우에 이 예외가 발생한다.
	 */
	public Object getImplementation(Class c, Object name, boolean reuse) throws InstantiationException {
		// The registry has two levels: parent class, then key, then implementation class. Keys are
		// matched by equals and hashCode, which for ASN1Type use only tag and tag class.
		Hashtable table = (Hashtable)implementations.get(c);
		if(table == null) {
			throw new InstantiationException(c.getName()+".");
		}
		Class c1 = (Class)table.get(name);
		if(c1 == null) {
			throw new InstantiationException(name+"에 대한 구현을 알 수 없습니다.");
		}

		Object obj;
		// The cache is keyed by implementation class, so keys that map to the same class share one
		// cached instance. With reuse false the cache is neither read nor filled.
		if(reuse) {
			obj = instanceCache.get(c1);
			if(obj != null)
				return obj;
		}
		try {
			obj = newInstance(c1);
		} catch(IllegalAccessException e) {
			throw new InstantiationException("클래스 "+c1+"를 사용하여 "+name+"의 인스턴스를 생성중 오류 발생 : "+e.getMessage());
		}
		if(reuse) {
			instanceCache.put(c1, obj);
		}
		return obj;
	}

	/**
	 * 구현 클래스를 등록하기 위한 메쏘드.
	 * @param parent 구현이 소속될 상위 클래스.
	 * @param name 키 객체
	 * @param cls 구현 클래스
	 * */
	public void register(Class parent, Object name, Class cls) {
		Hashtable table = (Hashtable)implementations.get(parent);
		if(table == null) {
			table = new Hashtable();
			implementations.put(parent, table);
		}
		// Registering an existing key again replaces the earlier implementation class.
		table.put(name, cls);
	}
}
