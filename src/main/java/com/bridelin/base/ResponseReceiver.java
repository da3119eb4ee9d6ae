package com.bridelin.base;

/**
 * 비동기로 처리된 결과를 받아 처리하는 Receiver이다.
 * 예를 들면 화면에서 요청을 하였고 결과를 받는다.
 * 
 */
public interface ResponseReceiver {
	
	/**
	 * 결과를 전달받는 메소드
	 * 
	 * @param outputBean
	 */
	public void onResponseDataArrived$(OutputBean outputBean);
}
