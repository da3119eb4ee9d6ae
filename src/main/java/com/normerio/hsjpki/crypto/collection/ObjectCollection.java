package com.normerio.hsjpki.crypto.collection;

/**
 * 그룹화된 항목들의 컬랙션을 나타내는 인터페이스
 *
 */
public interface ObjectCollection {
	
	/**
	 * 컬랙션에 항목을 추가한다.
	 */
	boolean add(Object anObject);
	
	/**
	 * 컬랙션 내에 이미 객체가 존재해 있는지 검사한다.
	 * 
	 * @param anObject 컬랙션 내에서 찾길 원하는 객체
	 * @return 만일 컬랙션에 객체가 있다면 true, 아니면 false
	 */
	boolean contains(Object anObject);
	
	/**
	 * Set 객체가 empty 한지를 검사한다.
	 * 
	 * @return 만일 객체가 비어있다면 true, 아니면 false
	 */
	boolean isEmpty();
	
	/**
	 * 객체를 이 컬랙션에서 제거한다.
	 * 
	 * @param anObject 컬랙션에서 제거하길 원하는 객체
	 * @return 객체가 컬랙션에 있어서 제거되었다면 true, 아니면 false
	 */
	boolean remove(Object anObject);
	
	/**
	 * 컬랙션에 객체가 몇개 있는지 알아낸다.
	 * 
	 * @return 컬랙션에 있는 객체의 개수
	 */
	int size();
	
	/**
	 * 컬랙션에 있는 모든 객체를 지운다.
	 */
	void clear();
	
	/**
	 * 이 컬랙션에 있는 객체들의 배열을 반환한다.
	 * 
	 * @return 요소들을 포함하고 있는 배열
	 */
	Object[] toArray();
	
}
