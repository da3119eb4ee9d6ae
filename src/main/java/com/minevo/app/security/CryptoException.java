/*
 * Checked exception that carries a numeric error code and its own message copy alongside the
 * standard Throwable message; when a constructor leaves them unset, getErrorCode returns 0 and
 * getErrorMsg returns an empty string.
 */
package com.minevo.app.security;

/*****************************************************************
 * 
 * 
 * Be used to  Custom Exception
 * 
 * errorCode : Self-defined Code
 * errorMsg  : Error message.
 * severity  : Mark Error Level
 * 
 * 
 * 
 *****************************************************************/
public class CryptoException extends Exception {

	private static final long serialVersionUID = 46437658L;

	private int errorCode = 0;
	private String errorMsg = "";
	private int severity = 1;

	public CryptoException() {
	}

	public CryptoException(String msg) {
		super(msg);
		errorMsg = msg;
	}

	/**
	 * Only the code is set here, so getMessage returns null while getErrorMsg stays empty.
	 */
	public CryptoException(int errcode) {
		super();

		errorCode = errcode;
	}

	public CryptoException(int errcode, String errMsg) {
		super(errMsg);
		errorCode = errcode;
		errorMsg = errMsg;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public String getErrorMsg() {
		return errorMsg;
	}
}
