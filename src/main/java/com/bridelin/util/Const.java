/*
 * Shared constant holding the EUC-KR character set name.
 */
package com.bridelin.util;

public interface Const {
	
	public static final String ENCODING = "euc-kr";
	
}
