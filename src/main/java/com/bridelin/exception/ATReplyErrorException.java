package com.bridelin.exception;

/**
 * AT커맨드 데이터(텔레콤 검색, 기긴전화번호)를 받을때 ERROR가 발생했을때 처리하는 예외.
 *
 */
public class ATReplyErrorException extends RuntimeException {
	/**
	 * Unchecked, so callers need not declare it; the message is kept unchanged.
	 */
	public ATReplyErrorException(String msg){
		super(msg);
	}
}
