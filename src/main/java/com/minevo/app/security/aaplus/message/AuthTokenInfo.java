/*
 * Holds the content of an auth token as ten items in fixed order: service name, package name,
 * device type, app hash, app length, device unique info, device user info, server nonce, encrypted
 * client nonce and expiry text. All items except the encrypted client nonce are converted between
 * bytes and String with the platform default charset. fromASN1Object and toASN1Object must keep
 * the same order, because AuthToken verifies the raw bytes that this class decodes.
 */
package com.minevo.app.security.aaplus.message;

import com.normerio.hsjpki.cert.OctetStringSequence;
import com.normerio.hsjpki.common.util.ByteArray;

public class AuthTokenInfo extends MessageBase {

	private String serviceName		= null;		// java.lang.String
	private String packageName		= null;		// java.lang.String
	private String deviceType		= null;		// java.lang.String
	private String appHash			= null;		// java.lang.String
	/**
	 * The length is kept as text; no numeric conversion happens here.
	 */
	private String appLen			= null;		// java.lang.String
	private String deviceUniqueInfo	= null;		// java.lang.String
	private String deviceUserInfo	= null;		// java.lang.String	
	private String serverNonce		= null;		// java.lang.String
	/**
	 * Ciphertext bytes; turning them into a String could change them, so they stay a byte array.
	 */
	private byte[] encClientNonce	= null;		// byte[]
	/**
	 * Expiry is kept as an unparsed string; nothing here compares it with the current time.
	 */
	private String notAfter			= null;		// java.lang.String
	
	/**
	 * Returns 0, 1 on a parse error, or 2 unless there are exactly ten items, with a description
	 * set on failure. Fields are overwritten only after the count check passes, so a failed parse
	 * leaves earlier values unchanged.
	 */
	@Override
	public int fromASN1Object(byte[] objectBytes) {
		int resultCode = 0;
		OctetStringSequence container = new OctetStringSequence();

		if ((resultCode = container.parse(new ByteArray(objectBytes)))!=0) {
			setErrorDesc(String.format("AuthTokenInfo parsing error. fromASN1Object error=%d", resultCode));
			return 1;
		}
		if (container.size() !=10) {
			setErrorDesc(String.format("AuthTokenInfo parsing error. count error(def.10)=%d", container.size()));
			return 2;
		}

		int loopcnt = 0;
		serviceName 	= new String(container.getBytes(loopcnt++));
		packageName 	= new String(container.getBytes(loopcnt++));		
		deviceType 		= new String(container.getBytes(loopcnt++));
		appHash 		= new String(container.getBytes(loopcnt++));
		appLen 			= new String(container.getBytes(loopcnt++));
		deviceUniqueInfo = new String(container.getBytes(loopcnt++));
		deviceUserInfo 	= new String(container.getBytes(loopcnt++));
		serverNonce 	= new String(container.getBytes(loopcnt++));
		encClientNonce 	= container.getBytes(loopcnt++);
		notAfter 		= new String(container.getBytes(loopcnt++));
		
		return 0;
	}	

	public String getAPPHash() {
		return appHash;
	}

	public String getAPPLen() {
		return appLen;
	}

	public String getDeviceType() {
		return deviceType;
	}

	public String getDeviceUniqueInfo() {
		return deviceUniqueInfo;
	}

	public String getDeviceUserInfo() {
		return deviceUserInfo;
	}

	public byte[] getEncClientNonce() {
		return encClientNonce;
	}

	public String getNotAfter() {
		return notAfter;
	}

	public String getPackageName() {
		return packageName;
	}

	public String getServerNonce() {
		return serverNonce;
	}
	
	public String getServiceName() {
		return serviceName;
	}
		
	public void setAPPHash(String appHash) {
		this.appHash = appHash;
	}

	public void setAPPLen(String aPPLen) {
		appLen = aPPLen;
	}

	public void setDeviceType(String deviceType) {
		this.deviceType = deviceType;
	}

	public void setDeviceUniqueInfo(String deviceUniqueInfo) {
		this.deviceUniqueInfo = deviceUniqueInfo;
	}

	public void setDeviceUserInfo(String deviceUserInfo) {
		this.deviceUserInfo = deviceUserInfo;
	}

	public void setEncClientNonce(byte[] clientNonce) {
		this.encClientNonce = clientNonce;
	}

	public void setNotAfter(String notAfter) {
		this.notAfter = notAfter;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public void setServerNonce(String serverNonce) {
		this.serverNonce = serverNonce;
	}

	public void setServiceName(String serviceName) {
		this.serviceName = serviceName;
	}
		
	/**
	 * Each String field must be non-null before encoding, or getBytes throws NullPointerException.
	 */
	@Override
	public byte[] toASN1Object(){
		OctetStringSequence container = new OctetStringSequence();
		
		container.addBytes(serviceName.getBytes());
		container.addBytes(packageName.getBytes());
		container.addBytes(deviceType.getBytes());
		container.addBytes(appHash.getBytes());
		container.addBytes(appLen.getBytes());
		container.addBytes(deviceUniqueInfo.getBytes());
		container.addBytes(deviceUserInfo.getBytes());
		container.addBytes(serverNonce.getBytes());
		container.addBytes(encClientNonce);
		container.addBytes(notAfter.getBytes());
		
		return container.encode().getBytes();
	}
}
