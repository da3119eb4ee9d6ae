/*
 * Decodes and encodes an application registration message as a four-item octet-string sequence:
 * service name, device type, package name, then a nested ApplicationID. fromASN1Object fills the
 * fields from received bytes, and toASN1Object rebuilds bytes from the fields in the same order,
 * so the item order in both methods must stay matched. Text items go to and from String with the
 * platform default charset.
 */
package com.minevo.app.security.aaplus.message;

import com.normerio.hsjpki.cert.OctetStringSequence;
import com.normerio.hsjpki.common.util.ByteArray;

public class AppRegist extends MessageBase {
	
	private String serviceName = null;		// java.lang.String
	private String deviceType = null;		// java.lang.String
	private String packageName = null;		// java.lang.String
	private ApplicationID applicationID = null;
	
	/**
	 * Returns 0 on success, 1 if the sequence cannot be parsed, 2 if it does not hold exactly four
	 * items, and 3 if the nested ApplicationID fails; each failure records a description through
	 * setErrorDesc.
	 */
	@Override
	public int fromASN1Object(byte[] objectBytes) {
		int resultCode = 0;
		OctetStringSequence container = new OctetStringSequence();
		
				
		if ((resultCode = container.parse(new ByteArray(objectBytes)))!=0) {
			setErrorDesc(String.format("AppRegist parsing error. fromASN1Object error=%d", resultCode));
			return 1;
		}

		if (container.size() !=4) {
			setErrorDesc(String.format("AppRegist parsing error. count error(def.4)=%d", container.size()));
			return 2;
		}

		int loopcnt = 0;
		serviceName = new String(container.getBytes(loopcnt++));
		deviceType = new String(container.getBytes(loopcnt++));
		packageName  = new String(container.getBytes(loopcnt++));
		
		// An ApplicationID already present, for example one passed to setApplicationID, is reused
		// and overwritten rather than replaced.
		if(applicationID == null) {
			applicationID = new ApplicationID();
		}
		// The three text fields are already replaced before this call, so a result of 3 leaves a
		// partly updated object.
		if ((resultCode = applicationID.fromASN1Object(container.getItem(loopcnt)))!=0) {
			setErrorDesc(String.format("AppRegist parsing error. applicationID.fromASN1Object error=%d", resultCode));
			return 3;			
		}
		
		return 0;
	}
	public ApplicationID getApplicationID() {
		return applicationID;
	}
	public String getDeviceType() {
		return deviceType;
	}

	public String getPackageName() {
		return packageName;
	}

	public String getServiceName() {
		return serviceName;
	}

	public void setApplicationID(ApplicationID applicationID) {
		this.applicationID = applicationID;
	}

	public void setDeviceType(String deviceType) {
		this.deviceType = deviceType;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public void setServiceName(String serviceName) {
		this.serviceName = serviceName;
	}

	/**
	 * All four fields must be set first; a null String field makes getBytes throw
	 * NullPointerException.
	 */
	@Override
	public byte[] toASN1Object(){
		
		OctetStringSequence container = new OctetStringSequence();

		container.addBytes(serviceName.getBytes());
		container.addBytes(deviceType.getBytes());
		container.addBytes(packageName.getBytes());
		container.addBytes(applicationID.toASN1Object());
		
		return container.encode().getBytes();		
	}
}
