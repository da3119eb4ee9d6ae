package com.minevo.app.security;

import com.normerio.hsjpki.cert.Algorithms;
import com.normerio.hsjpki.cert.CmsProcessor;
import com.normerio.hsjpki.cert.OctetStringSequence;
import com.normerio.hsjpki.common.util.ByteArray;
import com.normerio.hsjpki.crypto.SignatureEngine;
import com.normerio.hsjpki.crypto.provider.rsa.RSAPrivateKey;
import com.normerio.hsjpki.pki.asn1.AlgorithmID;
import com.normerio.hsjpki.pki.asn1.DERCoder;
import com.normerio.hsjpki.pki.pkcs.EncPrivateKeyInfo;
import com.normerio.hsjpki.pki.x509.X509Certificate;
import com.normerio.hsjpki.wrapper.LibraryInit;

import java.security.SecureRandom;

public class Signer {
	
	/* private key bytes */
	private byte[] privateKey = null;
	private final String certPrefix = "-----BEGIN CERTIFICATE-----|";
	private final String certSuffix = "|-----END CERTIFICATE-----";
	
	private String signerCert = ""; /* 인증서 */
	private String signature = "";  /* RSA signature */
	private String signerRvalue = "";  /* R value */
	static final public String MESSAGE_KEY = "SIGN_MESSAGE";  /* 서명 원문 */
	static final public String RESULT_KEY = "SIGN_RESULT";    /* 서명 결과 값 */
	static final public String PASSWORD_KEY = "PASSWORD";     /* 인증서 암호 키 값 */
	static final public String ALG_KEY = "SIGN_ALG";          /* 서명 알고리즘 값 */
	
	public byte[] getPrivateKey() {
		return privateKey;
	}
	
	public String getSignerCert() {
		return signerCert;
	}

	public String getSignerRvalue() {
		return signerRvalue;
	}

	public Signer() {
		/* 라이브러리 초기화 */
		LibraryInit.initialize("");
	}

	public static void main(String[] args) throws Exception {
		System.out.println("Hi!!! NormeRio Java PKI. <support@vendor.example>");
	}
	
	public int changePassword(byte[] encPvk, String curPassword, String newPassword) throws CryptoException {
		EncPrivateKeyInfo encPrivateKeyInfo;
		try {
			/* 개인키 암복호화 객체 생성 */
			encPrivateKeyInfo = new EncPrivateKeyInfo(encPvk);;
			/* 개인키 복호화 */
			encPrivateKeyInfo.decrypt(curPassword.toCharArray());
			/* 복호화된 개인키를 추출한다. */
			encPrivateKeyInfo.getPrivateKey();
		} catch (Exception e) {
			return 1;
		}

		try {
	  	    SecureRandom secRdm = new SecureRandom();

			encPrivateKeyInfo.encrypt(newPassword.toCharArray(), AlgorithmID.pbeWithSha1AndSeed, secRdm);
			byte[] encode = DERCoder.encode(encPrivateKeyInfo.toAsn1());
			
			privateKey = new ByteArray(encode).getBytes();
		} catch(Exception e) {
			throw new CryptoException("Signer.changePassword error : " + e.toString());
		}

		return 0;
	}
	
	/**
	 * Signed Data와 R값의 base64 결과 반환한다
	 * @param data 원문
	 * @param peTypPw 전자서비스 비밀번호
	 * @param vId 전자서비스 ID
	 * @param vRC 전자서비스 인증서
	 * @param encKeyInfo 전자서비스 개인키
	 * @return SignedData, R값
	 * @throws CryptoException
	 */
	public byte[] genSignedDataAndRvalue(byte[] data, String peTypPw, String vId, byte[] vRC, byte[] encKeyInfo) 
	throws CryptoException {

		byte[] dstDataBytes = null;
		RSAPrivateKey signKey = null;
		
		try {
			EncPrivateKeyInfo enki = new EncPrivateKeyInfo(encKeyInfo);
			signKey = (RSAPrivateKey)enki.decrypt(new ByteArray(peTypPw).toCharArray());
		} catch (Exception e) {
			throw new CryptoException("패스워드가 일치하지 않습니다.(ERR_PASS)");
		}
		
		try {
			byte[] rvalue = null;
			rvalue = ((RSAPrivateKey)signKey).getExtraData();
			
			/* Generate SignedData */
			CmsProcessor cmsProcessor = new CmsProcessor();
			dstDataBytes = cmsProcessor.createSignedData(signKey, vRC, data);
			
			/* 서명값, R 값 */
			OctetStringSequence osq = new OctetStringSequence();
			osq.addBytes(dstDataBytes);
			osq.addBytes(rvalue);
			dstDataBytes = osq.encode().getBytes();
			
		} catch(Exception e) {
			e.printStackTrace();
			throw new CryptoException("Signer.genSignedDataAndRvalue error : " + e.toString());
		}
		return dstDataBytes;
	}

	/**
	 * 원문에 서명하여 base64 서명값을 반환하고, R값과 서명용 인증서를 저장한다
	 * @param data 원문
	 * @param peTypPw 전자서비스 비밀번호
	 * @param vId 전자서비스 ID
	 * @param vRC 전자서비스 인증서
	 * @param vPriKey 전자서비스 개인키
	 * @return base64 서명값
	 * @throws CryptoException
	 */
	public String sign(byte[] data, String peTypPw, String vId, byte[] vRC, byte[] vPriKey) throws CryptoException {
		int algType = 0;
		
		RSAPrivateKey signKey = null;
		int rs;
		
		try{
			EncPrivateKeyInfo enki = new EncPrivateKeyInfo(vPriKey);
			signKey = (RSAPrivateKey)enki.decrypt(new ByteArray(peTypPw).toCharArray());
			
	        X509Certificate[] signCert = new X509Certificate[1];
	        signCert[0] = new X509Certificate(vRC);
	        rs = signCert[0].getSigAlgName().indexOf("SHA2");
	        
		} catch (Exception e) {
			throw new CryptoException("패스워드가 일치하지 않습니다.(ERR_PASS)");
		}
        
		try {
			// SHA256 Check
			boolean sha256Check = false;
	        if(rs > -1){
	        	sha256Check = true;
	        }
	        
	        if(sha256Check == true){
	        	algType = 2;
	        }else{
	        	algType = 1;
	        }
	        
	        byte[] rvalue = null;
	        rvalue = ((RSAPrivateKey)signKey).getExtraData();	        
	        
			/* Sign Data */
			SignatureEngine engine = null;
			if (algType == 1) {
				engine = SignatureEngine.getInstance("SHA-1/RSA", Algorithms.ALIAS);
			} else {
				engine = SignatureEngine.getInstance("SHA-256/RSA", Algorithms.ALIAS);
			}
			
			//Sign the Data			
			engine.initSign(signKey);
			engine.update(data);
			byte[] signedData = engine.sign();
			
			this.signature = StringUtility.encodeB64 (signedData);
			this.signerRvalue = StringUtility.encodeB64 (rvalue);
			this.signerCert = certPrefix;
			
			this.signerCert += StringUtility.encodeB64 (vRC);
			this.signerCert += certSuffix;
	
		} catch (Exception e) {
            e.printStackTrace();
			throw new CryptoException("Signer.sign error : " + e.toString());
		}
		
		return this.signature;
	}
	
	/**
	 * 개인키의 비밀번호를 확인한다.
	 * @param privateKey 개인키
	 * @param password 비밀번호
	 * @return int 성공여부 (0:성공, 1:실패)
	 * @throws CryptoException
	 */
	public int verifyPassword(byte[] privateKey, String password) throws CryptoException {
		/* 0: OK. 1: NOK */
		try {
	        /* 개인키 암복호화 객체 생성 */
	        EncPrivateKeyInfo enki = new EncPrivateKeyInfo(privateKey);
	        /* 개인키 복호화 */
	        enki.decrypt(password.toCharArray());
	        /* 복호화된 개인키를 추출한다. */
	        RSAPrivateKey priKey = (RSAPrivateKey)enki.getPrivateKey();
	        byte[] rvalue = priKey.getExtraData();
	        if(rvalue == null) {
	        	throw new CryptoException("개인키에 R값이 없습니다.(NO_VID_RVALUE)");
	        }
	        System.out.println("verifyPassword rvalue=(present)");
		} catch(Exception e) {
			return 1;
		}
		return 0;
	}
}
