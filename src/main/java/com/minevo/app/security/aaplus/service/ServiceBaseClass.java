/*
 * Keeps one error code and description per instance for subclasses to set and read. setError
 * returns the code it stores, and clearError resets the code to 0 and the description to null.
 */
package com.minevo.app.security.aaplus.service;

public class ServiceBaseClass {
	
	private int errorCode = 0;
	private String errorDesc = "";

	
	
	public ServiceBaseClass() {
		
	}
	
	public void clearError() {
		errorCode = 0;
		errorDesc = null;
	}
	
	public int getErrorCode() {
		return errorCode;
	}
	
	public String getErrorDesc() {
		return errorDesc;
	}
	
	public int setError(int code, String desc) {
		errorCode = code;
		errorDesc = desc;
		return errorCode;
	}
	
	public void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}

	public void setErrorDesc(String errorDesc) {
		this.errorDesc = errorDesc;
	}

	

}
