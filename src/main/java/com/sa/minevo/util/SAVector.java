package com.sa.minevo.util;

import java.util.ArrayList;

/**
 * SAVector Class ( StringArray 노릇을 함. )
 */
public final class SAVector
{

	ArrayList vlist = new ArrayList();

	/*
	 * vlist의 값을 문자열 배열로 반환
	 */
	public String[] toArray()
	{
		// A presized String array lets toArray fill it and return it typed; an empty list gives a
		// zero-length array.
		String[] array = new String[vlist.size()];
		String[] result = (String[]) vlist.toArray(array);
		return result;
	}

	/**
	* vlist에 데이터 추가
	* @param val 추가하려는 값
	*/
	public void add(String val)
	{
		vlist.add(val);
	}
}
