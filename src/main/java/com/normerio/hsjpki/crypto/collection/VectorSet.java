package com.normerio.hsjpki.crypto.collection;

import java.util.Vector;

/**
 * 컬랙션을 Vector 클래스를 이용해서 구현한 클래스
 *
 */
public class VectorSet implements Extension {
	
	// 컬랙션 객체를 저장할 벡터 클래스
	private Vector elements;
	
	/**
	 * clear creates the Vector, so the constructor must call it before any other method.
	 */
	public VectorSet() {
		clear();
	}

	/**
	 * 이미 존재하지 않을 경우, 컬랙션에 항목을 추가한다.
	 * 
	 * @param anObject 추가하길 원하는 객체
	 * @return 만일 항목이 추가되었다면 true, 만일 항목이 컬랙션 내에 이미 존재해 있다면 false 
	 */
	@Override
	public boolean add(Object anObject) {
		
		boolean retval = false;
		
		// anObject가 컬랙션 객체에 없다면, 컬랙션 객체에 추가한다.
		if (!contains(anObject)) {
			elements.addElement(anObject);
			retval = true;
		}
		
		return retval;
	}

	/**
	 * 컬랙션 내에 이미 객체가 존재해 있는지 검사한다.
	 * 
	 * @param anObject 컬랙션 내에서 찾길 원하는 객체
	 * @return 만일 컬랙션에 객체가 있다면 true, 아니면 false
	 */
	@Override
	public boolean contains(Object anObject) {
		return elements.contains(anObject);
	}

	/**
	 * Set 객체가 empty 한지를 검사한다.
	 * 
	 * @return 만일 객체가 비어있다면 true, 아니면 false
	 */
	@Override
	public boolean isEmpty() {
		return size() == 0 ? true : false;
	}

	/**
	 * 객체를 이 컬랙션에서 제거한다.
	 * 
	 * @param anObject 컬랙션에서 제거하길 원하는 객체
	 * @return 객체가 컬랙션에 있어서 제거되었다면 true, 아니면 false
	 */
	@Override
	public boolean remove(Object anObject) {
		return elements.removeElement(anObject);
	}

	/**
	 * 컬랙션에 객체가 몇개 있는지 알아낸다.
	 * 
	 * @return 컬랙션에 있는 객체의 개수
	 */
	@Override
	public int size() {
		return elements.size();
	}

	/**
	 * 컬랙션에 있는 모든 객체를 지운다.
	 */
	@Override
	public void clear() {
		elements = new Vector();
	}

	/**
	 * 이 컬랙션에 있는 객체들의 배열을 반환한다.
	 * 
	 * @return 요소들을 포함하고 있는 배열
	 */
	@Override
	public Object[] toArray() {
		// Returns a copy in insertion order. Later changes to the set do not affect it.
		Object[] retval = new Object[elements.size()];
		elements.copyInto(retval);
		
		return retval;
	}

}
