package com.bridelin.exception;

/**
 * 적절한 방법을 이용하여 객체를 생성하지 않을 경우 던져주는 예외이다.
 * 
 *
 */
public class NotProperCreationException extends RuntimeException {

	/**
	 * Unchecked, and message-only, so no underlying cause can be attached.
	 */
	public NotProperCreationException(String msg) {
		super(msg);
	}
}
