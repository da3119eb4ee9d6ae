package com.bridelin.base;

/**
 * 모든 Output 빈은 이 인터페이스를 구현한다.
 * 
 */
public interface OutputBean {
	
	/** 통신으로 전송된 데이타라면 반드시 실제 받은 전문 데이타를 가지고 있어야 한다. */
	public InputBean getInputBean();
}
