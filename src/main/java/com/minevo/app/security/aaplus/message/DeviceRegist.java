/*
 * Encodes a device registration message as a four-item octet-string sequence: device type, device
 * version, package name, then an encoded ReqDeviceIDInfo. There is no signature item. toASN1Object
 * writes the items in the order that fromASN1Object reads them, and the text items use the
 * platform default charset.
 */
package com.minevo.app.security.aaplus.message;

import com.normerio.hsjpki.cert.OctetStringSequence;
import com.normerio.hsjpki.common.util.ByteArray;

public class DeviceRegist extends MessageBase {
	
	private String deviceType		= null;		// java.lang.String		
	private String deviceVersion	= null;		// java.lang.String
	private String packageName		= null;		// java.lang.String
	private ReqDeviceIDInfo reqDeviceIDInfo = null;
	
	/**
	 * Returns 0, 1 on a parse error, 2 unless there are four items, or 3 on a nested failure; on 3
	 * the three text fields are already replaced.
	 */
	@Override
	public int fromASN1Object(byte[] objectBytes) {
		int resultCode = 0;
		OctetStringSequence container = new OctetStringSequence();

		if ((resultCode = container.parse(new ByteArray(objectBytes)))!=0) {
			setErrorDesc(String.format("DeviceRegist parsing error. fromASN1Object error=%d", resultCode));
			return 1;
		}
		if (container.size() !=4) {
			setErrorDesc(String.format("DeviceRegist parsing error. count error(def.4)=%d", container.size()));
			return 2;
		}

		int loopcnt = 0;
		deviceType = new String(container.getBytes(loopcnt++));
		deviceVersion = new String(container.getBytes(loopcnt++));
		packageName = new String(container.getBytes(loopcnt++));
		if(reqDeviceIDInfo == null) {
			reqDeviceIDInfo = new ReqDeviceIDInfo();
		}
		// loopcnt is not incremented after the third read, so it already points at the fourth item
		// (index 3).
		if ((resultCode = reqDeviceIDInfo.fromASN1Object(container.getBytes(loopcnt)))!=0) {
			setErrorDesc(String.format("DeviceRegist parsing error. reqDeviceIDInfo.fromASN1Object error=%d", resultCode));
			return 3;			
		}
		
		return 0;
	}

	public String getDeviceType() {
		return deviceType;
	}

	public String getDeviceVersion() {
		return deviceVersion;
	}

	public String getPackageName() {
		return packageName;
	}

	public ReqDeviceIDInfo getReqDeviceIDInfo() {
		return reqDeviceIDInfo;
	}

	public void setDeviceType(String deviceType) {
		this.deviceType = deviceType;
	}

	public void setDeviceVersion(String deviceVersion) {
		this.deviceVersion = deviceVersion;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public void setReqDeviceIDInfo(ReqDeviceIDInfo reqDeviceIDInfo) {
		this.reqDeviceIDInfo = reqDeviceIDInfo;
	}

	/**
	 * All four fields must be set; a null String makes getBytes throw NullPointerException.
	 */
	@Override
	public byte[] toASN1Object(){
		
		OctetStringSequence container = new OctetStringSequence();

		container.addBytes(deviceType.getBytes());
		container.addBytes(deviceVersion.getBytes());
		container.addBytes(packageName.getBytes());
		container.addBytes(reqDeviceIDInfo.toASN1Object());
		
		return container.encode().getBytes();		
	}	
}
