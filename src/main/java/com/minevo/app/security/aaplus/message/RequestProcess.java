/*
 * Builds the client's request messages for the AAPLUS exchange and checks what the server sends
 * back. Each make method decodes Base64 input and parses an ApplicationID to get the server's
 * public key bytes. It then stores an encoded DeviceRegist, an encoded TokenRequest or the raw
 * token text in requestMessage, which the caller reads through getRequestMessage. makeTokenMsg
 * also creates a 20-byte client nonce and encrypts it with the server's RSA key, and verifyServer
 * later compares a returned nonce against it. verifyDeviceID and verifyToken rebuild the RSA key
 * from serverPublicKey, so a make call must first have stored that key. Every method returns 0 on
 * success or a numeric code, and most failure paths also record text through setErrorDesc.
 */
package com.minevo.app.security.aaplus.message;

import com.normerio.hsjpki.wrapper.PkiUtil;
import com.normerio.hsjpki.wrapper.LibraryInit;
import com.normerio.hsjpki.common.util.ByteArray;
import com.normerio.hsjpki.common.util.RandomUtil;
import com.normerio.hsjpki.crypto.PublicKey2;
import com.normerio.hsjpki.crypto.provider.rsa.RSAPublicKey;
import com.normerio.hsjpki.crypto.CipherException;
import com.minevo.app.security.StringUtility;
import com.minevo.app.security.aaplus.service.ServiceCrypto;

import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class RequestProcess extends MessageBase {
	/**
	 * Prefix for every console line this class prints; the two leading tabs indent its output
	 * under the caller's log lines.
	 */
	String logTag = "\t\tAAPLUS : RequestProcess";
	
	private String deviceType = "";
	private String deviceVersion = "";
	private String deviceUniqueInfo = "";
	private String deviceUserInfo = "";
	
	/**
	 * Set only at the end of a make method that succeeds, so a failing call leaves the previous
	 * message, or null, in place.
	 */
	private byte[] requestMessage = null;
	private byte[] clientNonce = null;
	private byte[] encClientNonce = null;
	/**
	 * Each make method overwrites this with the key bytes from ApplicationInfo, and it becomes
	 * null when that info has no key, even though the call then fails.
	 */
	private byte[] serverPublicKey = null;
	
	/**
	 * Rebuilt from serverPublicKey by makeTokenMsg, verifyDeviceID and verifyToken before each
	 * use, so it always matches the most recently stored key bytes.
	 */
	private PublicKey2 serverRsaPublicKey = null;
	
	private String aaplusURL = "";
	
	//values taken from a parsed auth token
	private String serviceName = "";
	private String packageName = "";
	private String tokenDeviceType = "";
	private String appHash = "";
	private int appLen = 0;
	private String tokenDeviceUniqueInfo = "";
	private String tokenDeviceUserInfo = "";
	private String serverNonce = "";
	private String tokenEncClientNonce = "";
	private String notAfter = "";
	
	public RequestProcess(String deviceType, String deviceVersion, String deviceUniqueInfo, String deviceUserInfo){
		this.deviceType = deviceType;
		this.deviceVersion = deviceVersion;
		this.deviceUniqueInfo = deviceUniqueInfo;
		this.deviceUserInfo = deviceUserInfo;
		
		// The PKI library is initialised once per instance, before any parsing, encoding or
		// encryption the methods below perform.
		LibraryInit.initialize("");
	}
	
	//Getter
	public String getAAPlusURL(){
		return this.aaplusURL;
	}	
	public byte[] getClientNonce(){
		return this.clientNonce;
	}	
	public String getCurrentTime(){
		// Uses the default time zone and locale, so the stamp is local time: 14 digits running
		// from four-digit year down to seconds on a 24-hour clock.
		Calendar c = Calendar.getInstance();
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
        return format.format(c.getTime());
	}	
	public byte[] getEncClientNonce(){
		return this.encClientNonce;
	}	
	public byte[] getRequestMessage(){
		return this.requestMessage;
	}	
	public byte[] getServerPublicKey(){
		return this.serverPublicKey;
	}	
	public PublicKey2 getServerPublicKeyToPublicKey(){
		return this.serverRsaPublicKey;
	}	
	
	
	//make deviceIdMsg
	public int makeDeviceIDMsg(String applicationIDB64){		
		byte[] applicationID = null;		

		System.out.println(String.format("%sApplicationIDB64 : %s", logTag, applicationIDB64));
		
		try {
			// Any decoding exception maps to code 65, and no ASN.1 parsing is attempted.
			applicationID = PkiUtil.base64DecodeBytes(applicationIDB64);
			System.out.println(String.format("%sApplicationID : %s", logTag, new ByteArray(applicationID).hexEncode().toString()));
		}catch (Exception e) {
			e.printStackTrace();
			System.out.println(String.format("%sHSJUtil.decodeB64 : %s", 
									logTag, e.toString()));
			setErrorDesc(String.format("Error in makeDeviceIDMsg : %s", "Base64 Decoding Error"));
			return 65;
		}
		
		ByteArray baByte = new ByteArray(applicationID);
		ApplicationID applicationIDObj = new ApplicationID();
		// A result of 0 means the DER bytes parsed; any other value dumps the input as hex and
		// returns 66.
		int iResult = applicationIDObj.fromASN1Object(baByte);
		System.out.println(String.format("%sapplicationID.fromASN1Object : ResutlCode[%s]"
								, logTag, iResult));		
		if(iResult != 0) {
			System.out.println(String.format("%sapplicationID.fromASN1Object : %s"
								, logTag, baByte.hexEncode().toString()));
			setErrorDesc(String.format("Error in makeDeviceIDMsg : %s", "ApplicationID Parsing Error"));
			return 66;
		}

		ApplicationInfo appInfoObj = new ApplicationInfo();		
		appInfoObj = applicationIDObj.getApplicationInfo();
		if(appInfoObj == null){
			System.out.println(String.format("%sapplicationID.getApplicationInfo is null", logTag));
			setErrorDesc(String.format("Error in makeDeviceIDMsg : %s", "ApplicationInfo Parsing Error"));
			return 66;
		}
		
		// The key stays in DER byte form here; makeDeviceIDMsg sends it without building an RSA
		// key from it.
		serverPublicKey = appInfoObj.getAaplusPublickey();
		if(serverPublicKey == null){
			System.out.println(String.format("%sapplicationInfo.getAaplusPublickey is null", logTag));
			setErrorDesc(String.format("Error in makeDeviceIDMsg : %s", "Get AAPlusPublicKey Error"));
			return 66;
		}

		// The request combines service, package, URL and key from the ApplicationInfo with the
		// device identity given to the constructor, stamped with the current local time.
		ReqDeviceIDInfo reqDeviceIDInfoObj = new ReqDeviceIDInfo();		
		reqDeviceIDInfoObj.setServiceName(appInfoObj.getServiceName());		
		reqDeviceIDInfoObj.setPackageName(appInfoObj.getPackageName());
		reqDeviceIDInfoObj.setRequestDate(this.getCurrentTime());
		reqDeviceIDInfoObj.setAaplusUrl(appInfoObj.getAaplusUrl());
		reqDeviceIDInfoObj.setAaplusPublickey(appInfoObj.getAaplusPublickey());
		reqDeviceIDInfoObj.setDeviceUniqueInfo(this.deviceUniqueInfo);
		reqDeviceIDInfoObj.setDeviceUserInfo(this.deviceUserInfo);

		// The package name goes both into the outer registration and into the nested
		// ReqDeviceIDInfo.
		DeviceRegist deviceRegistObj = new DeviceRegist();
		deviceRegistObj.setDeviceType(deviceType);
		deviceRegistObj.setDeviceVersion(deviceVersion);
		deviceRegistObj.setPackageName(appInfoObj.getPackageName());
		deviceRegistObj.setReqDeviceIDInfo(reqDeviceIDInfoObj);
		
		requestMessage = deviceRegistObj.toASN1Object();
		
		return 0;
	}

	
	//make tokenMsg
	public int makeTokenMsg(String applicationIdB64, String deviceIdB64) {
		// Both IDs are decoded in one try block, so a bad value in either one returns 65 without
		// saying which failed.
		byte[] applicationId = null;
		byte[] deviceId = null;

		System.out.println(String.format("%sApplicationIDB64 : %s", logTag, applicationIdB64));
		System.out.println(String.format("%sDeviceIDB64 : %s", logTag, deviceIdB64));
		
		try{
			applicationId = PkiUtil.base64DecodeBytes(applicationIdB64);
			deviceId = PkiUtil.base64DecodeBytes(deviceIdB64);
			System.out.println(String.format("%sApplicationID : %s", logTag, new ByteArray(applicationId).hexEncode().toString()));
			System.out.println(String.format("%sDeviceID : %s", logTag, new ByteArray(deviceId).hexEncode().toString()));
		}catch (Exception e) {
			e.printStackTrace();
			System.out.println(String.format("%sHSJUtil.decodeB64 : %s", logTag, e.toString()));
			setErrorDesc(String.format("Error in makeTokenMsg : %s", "BASE64 Decode Error"));
			return 65;
		}
		
		ByteArray baByte = new ByteArray(applicationId);
		ApplicationID applicationIDObj = new ApplicationID();
		int iResult = applicationIDObj.fromASN1Object(baByte);
		System.out.println(String.format("%sapplicationID.fromASN1Object : ResutlCode[%s]"
								, logTag, iResult));		
		if(iResult != 0) {
			System.out.println(String.format("%sapplicationID.fromASN1Object : %s"
								, logTag, baByte.hexEncode().toString()));
			setErrorDesc(String.format("Error in makeTokenMsg : %s", "ApplicationID Parsing Error"));
			return 66;
		}

		ApplicationInfo appInfoObj = new ApplicationInfo();		
		appInfoObj = applicationIDObj.getApplicationInfo();
		if(appInfoObj == null){
			System.out.println(String.format("%sapplicationID.getApplicationInfo is null", logTag));
			setErrorDesc(String.format("Error in makeTokenMsg : %s", "ApplicationInfo Parsing Error"));
			return 66;
		}
		
		serverPublicKey = appInfoObj.getAaplusPublickey();
		if(serverPublicKey == null){
			System.out.println(String.format("%sapplicationInfo.getAaplusPublickey is null", logTag));
			setErrorDesc(String.format("Error in makeTokenMsg : %s", "Get AAPlusPublicKey Error"));
			return 66;
		}
				
		// Exactly 20 random bytes are needed; the check below returns 52 if the generator gives
		// null or a different length.
		clientNonce = RandomUtil.randomBytes(20);
		System.out.println(String.format("%sClientNonce : %s", logTag, new ByteArray(clientNonce).hexEncode().toString()));
		if (clientNonce == null || clientNonce.length != 20) {
			System.out.println(String.format("%sClientNonce is null", logTag));
			setErrorDesc(String.format("Error in makeTokenMsg : %s", "Gen ClientNonce Error"));
			return 52;
		}

		try {
			// The factory is only looked up, not used; a missing RSA algorithm throws
			// NoSuchAlgorithmException and returns 51.
			KeyFactory.getInstance("RSA");
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			System.out.println(String.format("%sKeyFactory.getInstance : %s", logTag, e.toString()));
			setErrorDesc(String.format("Error in makeTokenMsg : %s", "Set AAPlusPublicKey Error"));
			return 51;
		}
		try {
			// Any failure to build an RSA key from the stored bytes, such as malformed key data,
			// returns 51, the same code as a missing algorithm.
			serverRsaPublicKey = new RSAPublicKey(serverPublicKey);
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println(String.format("%sRSAPublicKey : %s", logTag, e.toString()));
			setErrorDesc(String.format("Error in makeTokenMsg : %s", "Set AAPlusPublicKey Error"));
			return 51;
		}
		//Encrypt ClientNonce
		try {
			// Both a CipherException and any other exception give code 67, and a null result below
			// does too, so callers cannot tell these cases apart.
			encClientNonce = ServiceCrypto.encryptByPublicKey(serverRsaPublicKey, clientNonce);
			System.out.println(String.format("%sEncClientNonce : %s", logTag, new ByteArray(encClientNonce).hexEncode().toString()));
		} catch (CipherException e) {
			e.printStackTrace();
			System.out.println(String.format("%sServiceCrypto.encryptByPublicKey : %s", logTag, e.toString()));
			setErrorDesc(String.format("Error in makeTokenMsg : %s", "Encrypt ClientNonce Error"));
			return 67;
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println(String.format("%sServiceCrypto.encryptByPublicKey : %s", logTag, e.toString()));
			setErrorDesc(String.format("Error in makeTokenMsg : %s", "Encrypt ClientNonce Error"));
			return 67;
		}

		if (encClientNonce == null) {
			System.out.println(String.format("%sEncClientNonce is null", logTag));
			setErrorDesc(String.format("Error in makeTokenMsg : %s", "Encrypt ClientNonce Error"));
			return 67;
		}
		
		DeviceID deviceIDObj = new DeviceID();		
		// The device ID is parsed only after the nonce is encrypted, so a bad device ID returns 66
		// with clientNonce and encClientNonce already replaced but requestMessage unchanged.
		iResult = deviceIDObj.fromASN1Object(deviceId);
		System.out.println(String.format("%sdeviceID.fromASN1Object : ResutlCode[%s]"
								, logTag, iResult));		
		if(iResult != 0) {
			System.out.println(String.format("%sdeviceID.fromASN1Object : %s"
								, logTag, new ByteArray(deviceId).hexEncode().toString()));
			setErrorDesc(String.format("Error in makeTokenMsg : %s", "DeviceID Parsing Error"));
			return 66;
		}
		
		// The setter order does not matter; TokenRequest.toASN1Object fixes the field order as
		// device type, encrypted nonce, application ID, device ID.
		TokenRequest tokenRequestObj = new TokenRequest();
		tokenRequestObj.setDeviceType(deviceType);
		tokenRequestObj.setEncClientNonce(encClientNonce);		
		tokenRequestObj.setApplicationID(applicationIDObj);		
		tokenRequestObj.setDeviceID(deviceIDObj);
		
		requestMessage = tokenRequestObj.toASN1Object();
		
		return 0;
	}
	
	
	//make verifyMsg
	public int makeVerifyMsg(String applicationIDB64, String authTokenB64) {
		byte[] applicationID = null;
		byte[] token = null;

		System.out.println(String.format("%sApplicationIDB64 : %s", logTag, applicationIDB64));
		System.out.println(String.format("%sAuthTokenB64 : %s", logTag, authTokenB64));
		
		try{
			applicationID = PkiUtil.base64DecodeBytes(applicationIDB64);
			token = PkiUtil.base64DecodeBytes(authTokenB64);
			System.out.println(String.format("%sApplicationID : %s", logTag, new ByteArray(applicationID).hexEncode().toString()));
			System.out.println(String.format("%sToken : %s", logTag, new ByteArray(token).hexEncode().toString()));
		}catch (Exception e) {
			e.printStackTrace();
			System.out.println(String.format("%sHSJUtil.decodeB64 : %s", logTag, e.toString()));
			setErrorDesc(String.format("Error in makeVerifyMsg : %s", "BASE64 Decode Error"));
			return 65;
		}
		
		//token parsing
		int iResult = parseToken(token);
		if(iResult != 0){
			System.out.println(String.format("%sparseToken : %s", logTag, StringUtility.bin2str(token)));
			setErrorDesc(String.format("Error in makeVerifyMsg : %s", "Token Parsing Error"));
			return 66;
		}
		
		//applicationInfo Parsing
		ByteArray baByte = new ByteArray(applicationID);
		ApplicationID applicationIDObj = new ApplicationID();
		iResult = applicationIDObj.fromASN1Object(baByte);
		System.out.println(String.format("%sapplicationID.fromASN1Object : ResutlCode[%s]"
								, logTag, iResult));		
		if(iResult != 0) {
			System.out.println(String.format("%sapplicationID.fromASN1Object : %s"
								, logTag, baByte.hexEncode().toString()));
			setErrorDesc(String.format("Error in makeVerifyMsg : %s", "ApplicationID Parsing Error"));
			return 66;
		}

		ApplicationInfo appInfoObj = new ApplicationInfo();		
		appInfoObj = applicationIDObj.getApplicationInfo();
		if(appInfoObj == null){
			System.out.println(String.format("%sapplicationID.getApplicationInfo is null", logTag));
			setErrorDesc(String.format("Error in makeVerifyMsg : %s", "ApplicationInfo Parsing Error"));
			return 66;
		}
		//serverPublicKey
		serverPublicKey = appInfoObj.getAaplusPublickey();
		if(serverPublicKey == null){
			System.out.println(String.format("%sapplicationInfo.getAaplusPublickey is null", logTag));
			setErrorDesc(String.format("Error in makeVerifyMsg : %s", "Get AAPlusPublicKey Error"));
			return 66;
		}
		
		//the verify message is the Base64 token text itself
		requestMessage = authTokenB64.getBytes();
		
		return 0;
	}
	
	/**
	 * Copies every field of the token's AuthTokenInfo into this object's token fields; it returns
	 * 0 on every path that completes.
	 */
	public int parseToken(byte[] authToken){
		System.out.println(String.format("%sAuthToken : %s"
				, logTag, new ByteArray(authToken).hexEncode().toString()));
		
		//authToken parsing
		AuthToken authTokenObj = new AuthToken();
		AuthTokenInfo authTokenInfoObj = new AuthTokenInfo();
		
		authTokenObj.fromASN1Object(authToken);		
		authTokenInfoObj = authTokenObj.getAuthTokenInfo();
		
		this.serviceName = authTokenInfoObj.getServiceName();
		this.packageName = authTokenInfoObj.getPackageName();
		this.tokenDeviceType = authTokenInfoObj.getDeviceType();
		this.appHash = authTokenInfoObj.getAPPHash();
		// A non-numeric APP length makes Integer.parseInt throw NumberFormatException, which is
		// not caught here or in makeVerifyMsg, so it propagates to the caller.
		this.appLen = Integer.parseInt(authTokenInfoObj.getAPPLen());
		this.tokenDeviceUniqueInfo = authTokenInfoObj.getDeviceUniqueInfo();
		this.tokenDeviceUserInfo = authTokenInfoObj.getDeviceUserInfo();
		this.serverNonce = authTokenInfoObj.getServerNonce();
		// Kept as the Base64 String that PkiUtil.base64Encode returns for the raw bytes, not as a byte array.
		this.tokenEncClientNonce = PkiUtil.base64Encode(authTokenInfoObj.getEncClientNonce());
		this.notAfter = authTokenInfoObj.getNotAfter();
		
		return 0;
	}

	//verifying DeviceID
	public int verifyDeviceID(byte[] deviceID) {
		DeviceID deviceIDObj = new DeviceID();

		//set serverPublicKey
		try {
			KeyFactory.getInstance("RSA");
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			System.out.println(String.format("%sKeyFactory.getInstance : %s", logTag, e.toString()));
			setErrorDesc(String.format("Error in verifyDeviceID : %s", "Set AAPlusPublicKey Error"));
			return 51;
		}
		try {
			serverRsaPublicKey = new RSAPublicKey(serverPublicKey);
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println(String.format("%sRSAPublicKey : %s", logTag, e.toString()));
			setErrorDesc(String.format("Error in verifyDeviceID : %s", "Set AAPlusPublicKey Error"));
			return 51;
		}
		
		//deviceID Verify
		deviceIDObj.fromASN1Object(deviceID);		
		if(!deviceIDObj.verify(serverRsaPublicKey)){
			setErrorDesc(String.format("Error in verifyDeviceID : %s", "DeviceID Verify Error"));
			return 63;
		}
		
		return 0;
	}

	
	//verifying serverNonce
	public int verifyServer(byte[] serverNonce) {
		
		// clientNonce is set only by makeTokenMsg, so calling this first always gives 69; isEqual
		// is true only when both arrays have the same length and bytes. This path records no error
		// description.
		if (clientNonce == null || serverNonce == null
				|| !MessageDigest.isEqual(clientNonce, serverNonce)) {
			return 69;
		}
		
		return 0;
	}

	
	//verifying Token
	public int verifyToken(byte[] authToken) {
		AuthToken authTokenObj = new AuthToken();
		
		try {
			KeyFactory.getInstance("RSA");
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			System.out.println(String.format("%sKeyFactory.getInstance : %s", logTag, e.toString()));
			setErrorDesc(String.format("Error in verifyToken : %s", "Set AAPlusPublicKey Error"));
			return 51;
		}
		try {
			serverRsaPublicKey = new RSAPublicKey(serverPublicKey);
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println(String.format("%sRSAPublicKey : %s", logTag, e.toString()));
			setErrorDesc(String.format("Error in verifyToken : %s", "Set AAPlusPublicKey Error"));
			return 51;
		}
		
		authTokenObj.fromASN1Object(authToken);		
		if(!authTokenObj.verify(serverRsaPublicKey)){
			setErrorDesc(String.format("Error in verifyToken : %s", "AuthToken Verify Error"));
			return 68;
		}
		
		return 0;
	}

	
	
	
}
