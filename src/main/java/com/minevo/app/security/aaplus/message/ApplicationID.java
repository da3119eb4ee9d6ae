/*
 * Holds a signed application descriptor: a two-item sequence of the encoded ApplicationInfo
 * followed by its signature. Parsing keeps the raw first item in signedData and also decodes it
 * into applicationInfo. verify checks the signature over those raw bytes, so it only succeeds
 * after fromASN1Object has run, while toASN1Object re-encodes applicationInfo from its current
 * fields.
 */
package com.minevo.app.security.aaplus.message;

import com.normerio.hsjpki.cert.OctetStringSequence;
import com.normerio.hsjpki.common.util.ByteArray;
import com.normerio.hsjpki.crypto.PublicKey2;
import com.minevo.app.security.aaplus.service.ServiceCrypto;

public class ApplicationID extends MessageBase {
	
	private ApplicationInfo	applicationInfo = null;		// ApplicationInfo
	/**
	 * Exact bytes that were signed, captured only by fromASN1Object; none of the setters change
	 * it.
	 */
	private byte[] signedData				= null;		// ApplicationInfo asn1 binary
	private byte[] signature 				= null;
	
	/**
	 * Returns 0, or 1 for a parse error, 2 unless there are exactly two items, 3 if the
	 * ApplicationInfo fails to decode; on 3, signedData is already replaced but signature keeps
	 * its earlier value.
	 */
	public	int		fromASN1Object(ByteArray objectBytes) {
		int resultCode = 0;
		OctetStringSequence container = new OctetStringSequence();

		if ((resultCode = container.parse(objectBytes))!=0) {
			setErrorDesc(String.format("ApplicationID parsing error. fromASN1Object error=%d", resultCode));
			return 1;
		}

		if (container.size() !=2) {
			setErrorDesc(String.format("ApplicationID parsing error. count error(def.2)=%d", container.size()));
			return 2;
		}		

		int	loopcnt = 0;
		signedData = container.getBytes(loopcnt++);
		
		if(applicationInfo == null) {
			applicationInfo = new ApplicationInfo();
		}
		if ((resultCode = applicationInfo.fromASN1Object(signedData))!=0) {
			setErrorDesc(String.format("ApplicationID parsing error. applicationInfo.fromASN1Object error=%d", resultCode));
			return 3;
		}
		signature = container.getBytes(loopcnt++);
				
		return 0; 
	}
	
	public ApplicationInfo getApplicationInfo() {
		return applicationInfo;
	}
	
	public byte[]	getSignature() {	return signature;	}
	
	public void setApplicationInfo(ApplicationInfo applicationInfo) {
		this.applicationInfo = applicationInfo;
	}
	
	public void setSignature(byte[] signature) {
		this.signature = signature;
	}
	
	@Override
	public byte[]	toASN1Object() {
		OctetStringSequence	container = new OctetStringSequence();
		
		container.addBytes(applicationInfo.toASN1Object());
		
		container.addBytes(signature);
		return container.encode().getBytes();
	}

	/**
	 * Returns false when nothing was parsed or no signature is present, and also when
	 * ServiceCrypto throws, in which case the exception text is kept as the error description.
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
			setErrorDesc(String.format("ApplicationID verify error:%s", e.toString()));
		} 
		return result;
	}
	
}
