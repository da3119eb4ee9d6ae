package kr.co.ixtatia.taxinv.exception;

/*
 *  xml 응답이 정상적으로 반환되지 않았을 경우 발생하는 예외 처리 
 * */
public class NotProperXmlResponseException extends RuntimeException {

	public NotProperXmlResponseException(String message) {
		super(message);
	}

	
}
