/*
 * Declares an empty checked exception, which callers must declare or catch.
 */
package kr.co.ixtatia.taxinv.exception;

public class ResponseCreateException extends Exception {
	
}
