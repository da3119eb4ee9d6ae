/*
 * Wraps a signed authentication token: a two-item sequence of the encoded AuthTokenInfo and a
 * signature over it. Parsing stores the raw signed bytes and decodes them into authTokenInfo.
 * verify checks the signature against those stored bytes rather than a fresh encoding.
 */
package com.minevo.app.security.aaplus.message;

import com.normerio.hsjpki.cert.OctetStringSequence;
import com.normerio.hsjpki.common.util.ByteArray;
import com.normerio.hsjpki.crypto.PublicKey2;
import com.minevo.app.security.aaplus.service.ServiceCrypto;

public class AuthToken extends MessageBase {

	private AuthTokenInfo authTokenInfo = null;
	
	/**
	 * Set only by fromASN1Object; setAuthTokenInfo does not refresh it, so verify still sees the
	 * last parsed bytes.
	 */
	private byte[] signedData = null; //AuthTokenInfo(asn1코드 - ToASN1Object())
	private byte[] signature = null;	
	
	/**
	 * Result codes are 0 for success, 1 for a parse failure, 2 for a wrong item count (two
	 * expected) and 3 when the token info fails to decode; on code 3 the signature from any
	 * earlier parse is kept.
	 */
	@Override
	public int fromASN1Object(byte[] objectBytes) {
		int resultCode = 0;
		OctetStringSequence container = new OctetStringSequence();

		if ((resultCode = container.parse(new ByteArray(objectBytes)))!=0) {
			setErrorDesc(String.format("AuthToken parsing error. fromASN1Object error=%d", resultCode));
			return 1;
		}
		if (container.size() !=2) {
			setErrorDesc(String.format("AuthToken parsing error. count error(def.2)=%d", container.size()));
			return 2;
		}

		int loopcnt = 0;
		signedData = container.getBytes(loopcnt++);	
		
		if(authTokenInfo == null) {
			authTokenInfo = new AuthTokenInfo();
		}
		if ((resultCode = authTokenInfo.fromASN1Object(signedData))!=0) {
			setErrorDesc(String.format("AuthToken parsing error. authTokenInfo.fromASN1Object error=%d", resultCode));
			return 3;
		}
		signature = container.getBytes(loopcnt++);
		
		return 0;
	}	
	public AuthTokenInfo getAuthTokenInfo() {
		return authTokenInfo;
	}
	public byte[] getSignature() {	return signature;	}
	
	public void setAuthTokenInfo(AuthTokenInfo authTokenInfo) {
		this.authTokenInfo = authTokenInfo;
	}	
	public void setSignature(byte[] signature) {
		this.signature = signature;
	}
	
	@Override
	public byte[] toASN1Object(){
		OctetStringSequence container = new OctetStringSequence();				
		container.addBytes(authTokenInfo.toASN1Object());		
		container.addBytes(signature);
		return container.encode().getBytes();
	}

	/**
	 * Returns false if no token was parsed, no signature is present, or the check throws; in the
	 * last case the exception text is kept through setErrorDesc.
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
			setErrorDesc(String.format("AuthToken verify error:%s", e.toString()));
		} 
		return result;
	}
}
