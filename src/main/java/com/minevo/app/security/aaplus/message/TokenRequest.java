package com.minevo.app.security.aaplus.message;

import com.normerio.hsjpki.cert.k;
import com.normerio.hsjpki.common.util.f;

/**
 * An ASN.1 sequence whose written order is deviceType, encClientNonce, ApplicationID, DeviceID.
 */
public class TokenRequest extends MessageBase {
	private String deviceType = null;
	private byte[] encClientNonce = null;
	private ApplicationID applicationID = null;
	private DeviceID deviceID = null;

	/**
	 * Returns 0 on success, 1 when the outer sequence fails to parse, 2 when its element count is
	 * not 3, and 3 when the nested ApplicationID or DeviceID fails. Nested objects that already
	 * exist are refilled, not replaced.
	 */
	public int fromASN1Object(byte[] oObject) {
		k seq = new k();
		int iResult = seq.if__3(new f(oObject));
		if (iResult != 0) {
			setErrorDesc(String.format("TokenRequest parsing error. fromASN1Object error=%d", iResult));
			return 1;
		} else if (seq.if__2() != 3) {
			setErrorDesc(String.format("TokenRequest parsing error. count error(def.3)=%d", seq.if__2()));
			return 2;
		} else {
			deviceType = new String(seq.for_(0));
			encClientNonce = seq.for_(1);
			if (applicationID == null) {
				applicationID = new ApplicationID();
			}
			iResult = applicationID.fromASN1Object(seq.do__2(2));
			if (iResult != 0) {
				setErrorDesc(String.format("TokenRequest parsing error. applicationID.fromASN1Object error=%d", iResult));
				return 3;
			} else {
				if (deviceID == null) {
					deviceID = new DeviceID();
				}
				iResult = deviceID.fromASN1Object(seq.for_(3));
				if (iResult != 0) {
					setErrorDesc(String.format("TokenRequest parsing error. deviceID.fromASN1Object error=%d", iResult));
					return 3;
				}
			}
			return 0;
		}
	}

	
	// Getter
	public ApplicationID getApplicationID() {
		return applicationID;
	}
	public DeviceID getDeviceID() {
		return deviceID;
	}
	public String getDeviceType() {
		return deviceType;
	}
	public byte[] getEncClientNonce() {
		return encClientNonce;
	}

	
	//Setter
	public void setApplicationID(ApplicationID applicationID) {
		this.applicationID = applicationID;
	}
	public void setDeviceID(DeviceID deviceID) {
		this.deviceID = deviceID;
	}
	public void setDeviceType(String deviceType) {
		this.deviceType = deviceType;
	}
	public void setEncClientNonce(byte[] encClientNonce) {
		this.encClientNonce = encClientNonce;
	}

	/**
	 * applicationID and deviceID must be set first, because a null one throws NullPointerException
	 * here. The order of the calls below is the order on the wire.
	 */
	public byte[] toASN1Object() {
		k seq = new k();
		seq.a(deviceType);
		seq.a(encClientNonce);
		seq.a(applicationID.toASN1Object());
		seq.a(deviceID.toASN1Object());
		return seq.do_().new_();
	}
}
