/*
 * Represents a signed device identifier request: a two-item sequence holding an encoded
 * ReqDeviceIDInfo and a signature. fromASN1Object keeps the raw first item for verify and decodes
 * it into reqDeviceIDInfo. toASN1Object re-encodes reqDeviceIDInfo from its fields instead of
 * reusing the stored bytes.
 */
package com.minevo.app.security.aaplus.message;

import com.normerio.hsjpki.cert.OctetStringSequence;
import com.normerio.hsjpki.common.util.ByteArray;
import com.normerio.hsjpki.crypto.PublicKey2;
import com.minevo.app.security.aaplus.service.ServiceCrypto;

public class DeviceID extends MessageBase {
	
	private ReqDeviceIDInfo reqDeviceIDInfo = null;
	
	/**
	 * The bytes the signature covers, as received; only fromASN1Object changes them.
	 */
	private byte[] signedData = null;
	private byte[] signature = null;
	
	/**
	 * Returns 0, 1 on a parse failure, 2 unless there are two items, or 3 when ReqDeviceIDInfo
	 * rejects the first item; a reqDeviceIDInfo set beforehand is reused and overwritten.
	 */
	@Override
	public int fromASN1Object(byte[] objectBytes) {
		int resultCode = 0;
		OctetStringSequence container = new OctetStringSequence();

		if ((resultCode = container.parse(new ByteArray(objectBytes)))!=0) {
			setErrorDesc(String.format("DeviceID parsing error. fromASN1Object error=%d", resultCode));
			return 1;
		}
		if (container.size() !=2) {
			setErrorDesc(String.format("DeviceID parsing error. count error(def.2)=%d", container.size()));
			return 2;
		}

		int loopcnt = 0;
		signedData = container.getBytes(loopcnt++);
		if(reqDeviceIDInfo == null) {
			reqDeviceIDInfo = new ReqDeviceIDInfo();
		}
		if ((resultCode = reqDeviceIDInfo.fromASN1Object(signedData))!=0) {
			setErrorDesc(String.format("DeviceID parsing error. reqDeviceIDInfo.fromASN1Object error=%d", resultCode));
			return 3;
		}
		signature = container.getBytes(loopcnt++);

		return 0;
	}	
	public ReqDeviceIDInfo getReqDeviceIDInfo() {
		return reqDeviceIDInfo;
	}
	
	public byte[] getSignature() {	return signature;	}	
	
	public void setReqDeviceIDInfo(ReqDeviceIDInfo reqDeviceIDInfo) {
		this.reqDeviceIDInfo = reqDeviceIDInfo;
	}	
	public void setSignature(byte[] signature) {
		this.signature = signature;
	}
	
	@Override
	public byte[] toASN1Object(){
		OctetStringSequence container = new OctetStringSequence();		
		container.addBytes(reqDeviceIDInfo.toASN1Object());		
		container.addBytes(signature);
		return container.encode().getBytes();
	}
	
	/**
	 * Yields false without signedData or signature, or if verification throws, in which case the
	 * exception text is recorded.
	 */
	public boolean verify(PublicKey2 publicKey) {
		if(signedData == null)
			return false;
		if(signature == null)
			return false;
		boolean result = false;
		try {
			result = ServiceCrypto.verifySignatureByPublicKey(publicKey, signedData, signature);
		}
		catch(Exception e) {
			setErrorDesc(String.format("DeviceID verify error:%s", e.toString()));
		} 
		return result;
	}	
}
