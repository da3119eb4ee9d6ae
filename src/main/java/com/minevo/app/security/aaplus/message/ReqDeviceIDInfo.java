/*
 * Carries seven device and service fields and converts them to and from an encoded sequence of
 * seven octet strings. fromASN1Object fills the fields by position, index 0 to 6, and toASN1Object
 * writes them back in the same order, so the two methods must change together. Text fields go
 * through the platform default charset in both directions, while the public key item stays as raw
 * bytes. Setters and getters store and return the values directly.
 */
package com.minevo.app.security.aaplus.message;

import com.normerio.hsjpki.cert.OctetStringSequence;
import com.normerio.hsjpki.common.util.ByteArray;

public class ReqDeviceIDInfo extends MessageBase {
	private String	serviceName 		= null;
	private String	packageName		= null;
	private String	requestDate		= null;
	private String	aaplusUrl		= null;
	/**
	 * The only field kept as bytes; it is item 4 and is not converted to text.
	 */
	private byte[]	aaplusPublickey	= null;

    private String deviceUniqueInfo = null;
    private String deviceUserInfo = null;


    /**
     * @param data 인코딩된 7개 항목의 시퀀스
     * @return 결과 코드
     */
    public int fromASN1Object( byte[] data ) {
    	OctetStringSequence objOctetStringSequence = new OctetStringSequence();

    	// Overrides the base version, which accepts only an empty sequence.
    	int resultCode = objOctetStringSequence.parse( new ByteArray( data ) );
		if( resultCode != 0 ) {
	    	setErrorDesc( String.format( "ReqDeviceIDInfo parsing error. fromASN1Object error=%d", resultCode ) );
	    	return CODE_1;
		}
		
    	// Fields are assigned only after both checks pass, so a rejected input leaves the earlier
    	// values untouched.
    	if( objOctetStringSequence.size() != 7 ) {
	    	setErrorDesc( String.format( "ReqDeviceIDInfo parsing error. count error(def.7)=%d", objOctetStringSequence.size() ) );
    	    return CODE_2;
    	}
    	    
		serviceName 		= new String( objOctetStringSequence.getBytes( 0 )  );
		packageName			= new String( objOctetStringSequence.getBytes( 1 )  );
		requestDate		    = new String( objOctetStringSequence.getBytes( 2 )  );
		aaplusUrl	        = new String( objOctetStringSequence.getBytes( 3 )  );
		aaplusPublickey 	= objOctetStringSequence.getBytes( 4 );
		deviceUniqueInfo    = new String( objOctetStringSequence.getBytes( 5 )  );
		deviceUserInfo      = new String( objOctetStringSequence.getBytes( 6 )  );
		
		return CODE_OK;
    }

	/**
	 * @return aaplusPublickey
	 */
	public byte[] getAaplusPublickey() {
		return aaplusPublickey;
	}

	/**
	 * @return aaplusUrl
	 */
	public String getAaplusUrl() {
		return aaplusUrl;
	}

	/**
	 * @return deviceUniqueInfo
	 */
	public String getDeviceUniqueInfo() {
		return deviceUniqueInfo;
	}

	/**
	 * @return deviceUserInfo
	 */
	public String getDeviceUserInfo() {
		return deviceUserInfo;
	}

	/**
	 * @return packageName
	 */
	public String getPackageName() {
		return packageName;
	}

	/**
	 * @return requestDate
	 */
	public String getRequestDate() {
		return requestDate;
	}

	/**
	 * @return serviceName
	 */
	public String getServiceName() {
		return serviceName;
	}

	/**
	 * @param aaplusPublickey 설정할 aaplusPublickey
	 */
	public void setAaplusPublickey( byte[] aaplusPublickey ) {
		// The array reference itself is stored, so later changes the caller makes to it show up in
		// toASN1Object output.
		this.aaplusPublickey = aaplusPublickey;
	}

	/**
	 * @param aaplusUrl 설정할 aaplusUrl
	 */
	public void setAaplusUrl( String aaplusUrl ) {
		this.aaplusUrl = aaplusUrl;
	}

	/**
	 * @param deviceUniqueInfo 설정할 deviceUniqueInfo
	 */
	public void setDeviceUniqueInfo( String deviceUniqueInfo ) {
		this.deviceUniqueInfo = deviceUniqueInfo;
	}

	/**
	 * @param deviceUserInfo 설정할 deviceUserInfo
	 */
	public void setDeviceUserInfo( String deviceUserInfo ) {
		this.deviceUserInfo = deviceUserInfo;
	}

	/**
	 * @param packageName 설정할 packageName
	 */
	public void setPackageName( String packageName ) {
		this.packageName = packageName;
	}

	/**
	 * @param requestDate 설정할 requestDate
	 */
	public void setRequestDate( String requestDate ) {
		this.requestDate = requestDate;
	}

	/**
	 * @param serviceName 설정할 serviceName
	 */
	public void setServiceName( String serviceName ) {
		this.serviceName = serviceName;
	}

    /**
     * @return byte[]
     */
    public byte[] toASN1Object() {
        OctetStringSequence objOctetStringSequence = new OctetStringSequence();
        // Each string field must be set before this call, because getBytes on a null field throws
        // NullPointerException; the items must stay in the order that fromASN1Object reads them.
        objOctetStringSequence.addBytes( serviceName.getBytes() );
        objOctetStringSequence.addBytes( packageName.getBytes() );
        objOctetStringSequence.addBytes( requestDate.getBytes() );
        objOctetStringSequence.addBytes( aaplusUrl.getBytes() );
        objOctetStringSequence.addBytes( aaplusPublickey );
        objOctetStringSequence.addBytes( deviceUniqueInfo.getBytes() );
        objOctetStringSequence.addBytes( deviceUserInfo.getBytes() );
        
        // The result is the seven-item form that fromASN1Object expects as input.
        return objOctetStringSequence.encode().getBytes();
    }
    
}
