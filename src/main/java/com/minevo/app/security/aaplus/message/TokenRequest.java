/*
 * Holds a token request of four ordered items: device type, encrypted client nonce, a nested
 * ApplicationID and a nested DeviceID. The object converts to and from an OctetStringSequence
 * encoding, and both directions keep that item order. RequestProcess.makeTokenMsg fills it through
 * the setters and encodes it.
 */
package com.minevo.app.security.aaplus.message;

import com.normerio.hsjpki.cert.OctetStringSequence;
import com.normerio.hsjpki.common.util.ByteArray;

public class TokenRequest extends MessageBase {
	private String deviceType = null;
	private byte[] encClientNonce = null;
	private ApplicationID applicationID = null;
	private DeviceID deviceID = null;

	/**
	 * Returns 0 on success, 1 when the outer sequence fails to parse, 2 when its element count is
	 * not 4, and 3 when the nested ApplicationID or DeviceID fails. Nested objects that already
	 * exist are refilled, not replaced.
	 */
	public int fromASN1Object(byte[] oObject) {
		OctetStringSequence seq = new OctetStringSequence();
		int iResult = seq.parse(new ByteArray(oObject));
		if (iResult != 0) {
			setErrorDesc(String.format("TokenRequest parsing error. fromASN1Object error=%d", iResult));
			return 1;
		} else if (seq.size() != 4) {
			setErrorDesc(String.format("TokenRequest parsing error. count error(def.4)=%d", seq.size()));
			return 2;
		} else {
			// new String uses the platform default charset to decode the device type bytes.
			deviceType = new String(seq.getBytes(0));
			encClientNonce = seq.getBytes(1);
			if (applicationID == null) {
				applicationID = new ApplicationID();
			}
			// The application ID is passed as a sequence item, while the device ID below is passed
			// as raw bytes, matching the argument type each fromASN1Object takes.
			iResult = applicationID.fromASN1Object(seq.getItem(2));
			if (iResult != 0) {
				setErrorDesc(String.format("TokenRequest parsing error. applicationID.fromASN1Object error=%d", iResult));
				return 3;
			} else {
				if (deviceID == null) {
					deviceID = new DeviceID();
				}
				// If this fails, applicationID has already been refilled, so the object holds a
				// partial result along with the code 3.
				iResult = deviceID.fromASN1Object(seq.getBytes(3));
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
	 * Both nested objects must be set before calling this, because calling toASN1Object on a null
	 * field throws NullPointerException.
	 */
	public byte[] toASN1Object() {
		OctetStringSequence seq = new OctetStringSequence();
		seq.addString(deviceType);
		seq.addBytes(encClientNonce);
		seq.addBytes(applicationID.toASN1Object());
		seq.addBytes(deviceID.toASN1Object());
		return seq.encode().getBytes();
	}
}
