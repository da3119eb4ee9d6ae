package com.minevo.app.security;

import com.normerio.hsjpki.cert.RsaSigner;
import com.normerio.hsjpki.cert.CertificateManager;
import com.normerio.hsjpki.cert.SymmetricCipher;

/*****************************************************************
 * 
 * 
 * This is a class that provides cryptographic functions such as encryption, decryption and signature.
 * 
 * 
 *****************************************************************/

public class CryptoUtility {

	/**
	 * Every SEED method re-initialises the shared seedCipher with its own key and iv before use,
	 * so each call runs under the key and iv it was given.
	 */
	SymmetricCipher seedCipher;
	RsaSigner rsaSigner;
	CertificateManager keyHelper;

	/************************************************************
	 * Constructors
	 ************************************************************/
	public CryptoUtility() {
		seedCipher = new SymmetricCipher();
		rsaSigner = new RsaSigner();
		keyHelper = new CertificateManager();
	}

	/**
	 * 
	 * RSA Private Key Encryption
	 * 
	 * 
	 * @param  key
	 * @param  iv
	 * @param  password
	 *
	 * @return Returns the encrypted private key as a Base64 string.
	 *
	 * @throws CryptoException
	 */
	public String makeRSAPrivateKeyEncB64(byte[] key, byte[] iv, String password) throws CryptoException {
		// Any failure becomes code 2003. The cause survives only as text in the message, not as
		// the exception cause.
		try {
			return rsaSigner.signBytes(key, iv, password);

		} catch (CryptoException ce) {
			// CryptoException is caught first because it is also an Exception. Both branches use
			// the same code and differ only in the message prefix.
			throw new CryptoException(2003, "makeRSAPrivateKeyEnc CryptoException:" + ce.toString());
		} catch (Exception e) {
			throw new CryptoException(2003, "makeRSAPrivateKeyEnc Exception:" + e.toString());
		}
	}
	
	/**
	 * 
	 * SEED Decryption(Base64 문자열 형태의 암호문 입력)
	 * 
	 * 
	 * @param  data 암호화된 데이터 값(Base64 문자열 형태)
	 * @param  key SEED key
	 * @param  iv SEED iv
	 *
	 * @return 입력받은 encrypted data를 복호화 후 리턴한다.
	 *
	 * @throws CryptoException
	 */
	public byte[] simpleDec(String data, byte[] key, byte[] iv) throws CryptoException {
		try {
					
			// data is the Base64 form of the ciphertext. simpleDecByte takes the raw bytes
			// instead.
			byte[] result = null;

			// SEED Initialize
			seedCipher.configure("SEED", "CBC", "PKCS5Padding", key, iv);

			// SEED Decryption
			result = seedCipher.decryptBase64(data);
			
			return result;

		} catch (CryptoException ce) {
			// Decryption failures in this class map to 1005 and encryption failures to 1004, the
			// same codes SecureSession's session overloads use.
			throw new CryptoException(1005, "decipherEx CryptoException:" + ce.toString());
		} catch (Exception e) {
			throw new CryptoException(1005, "decipherEx Exception:" + e.toString());
		}
	}
	
	/**
	 * 
	 * SEED Decryption(Byte 형태의 암호문 입력)
	 * 
	 * 
	 * @param  data 암호화된 데이터 값(Byte 형태)
	 * @param  key SEED key
	 * @param  iv SEED iv
	 *
	 * @return 입력받은 encrypted data를 복호화 후 리턴한다.
	 *
	 * @throws CryptoException
	 */
	public byte[] simpleDecByte(byte[] data, byte[] key, byte[] iv) throws CryptoException {
		try {

			byte[] result = null;

			// SEED Initialize
			seedCipher.configure("SEED", "CBC", "PKCS5Padding", key, iv);

			// SEED Decryption
			result = seedCipher.decrypt(data);

			return result;

		} catch (CryptoException ce) {
			throw new CryptoException(1005, "decipherEx CryptoException:" + ce.toString());
		} catch (Exception e) {
			throw new CryptoException(1005, "decipherEx Exception:" + e.toString());
		}
	}

	/**
	 * 
	 * SEED Encryption
	 * 
	 * 
	 * @param  data 암호화할 평문 데이터
	 * @param  key SEED key
	 * @param  iv SEED iv
	 *
	 * @return 입력받은 평문 데이터를 SEED알고리즘으로 암호화 후 이를 base64 문자열로 변환하여 리턴한다.
	 *
	 * @throws CryptoException
	 */
	public String simpleEnc(byte[] data, byte[] key, byte[] iv) throws CryptoException {
		try {
					
			// This "" is never returned on failure, because every failure throws 1004.
			String result = "";

			// SEED Initialize
			seedCipher.configure("SEED", "CBC", "PKCS5Padding", key, iv);

			// SEED Encryption
			result = seedCipher.encryptToBase64(data);
			
			return result;

		} catch (CryptoException ce) {
			throw new CryptoException(1004, "encipherEx CryptoException:" + ce.toString());
		} catch (Exception e) {
			throw new CryptoException(1004, "encipherEx Exception:" + e.toString());
		}
	}
	
	/**
	 * 
	 * SEED Encryption
	 * 
	 * 
	 * @param  data 암호화할 평문 데이터
	 * @param  key SEED key
	 * @param  iv SEED iv
	 *
	 * @return 입력받은 평문 데이터를 SEED알고리즘으로 암호화 후 리턴한다.
	 *
	 * @throws CryptoException
	 */
	public byte[] simpleEncByte(byte[] data, byte[] key, byte[] iv) throws CryptoException {
		try {
					
			byte[] result = null;

			// SEED Initialize
			seedCipher.configure("SEED", "CBC", "PKCS5Padding", key, iv);

			// SEED Encryption
			result = seedCipher.encrypt(data);
			
			return result;

		} catch (CryptoException ce) {
			throw new CryptoException(1004, "encipherEx CryptoException:" + ce.toString());
		} catch (Exception e) {
			throw new CryptoException(1004, "encipherEx Exception:" + e.toString());
		}
	}
	
	/**
	 * 
	 * RSA Signature
	 * 
	 * @param  message 
	 * @param  rdn
	 * @param  certificate
	 * @param  privatekey
	 *
	 * @return Returns the signature string.
	 *
	 * @throws CryptoException
	 */

	public String simpleGenSignature(byte[] message, byte[] rdn, String certificate, byte[] privatekey) throws CryptoException {

		String result;
		try {
			// Any failure, including one thrown by the library, surfaces as code 2001.
			result = rsaSigner.signWithCert(message, rdn, certificate, privatekey);
		} catch (CryptoException ce) {
			throw new CryptoException(2001, "makeSignature CryptoException:" + ce.toString());
		} catch (Exception e) {
			throw new CryptoException(2001, "makeSignature Exception:" + e.toString());
		}
		
		return result;

	}
	
	/**
	 * 
	 * R value for Verifiable Identity Data(Byte 형태)
	 * 
	 * 
	 * 
	 * @param  vidCert
	 * @param  vidPri
	 * @param  pri_enc_key
	 * @param  r_random 
	 *
	 * @return Returns the R value.
	 *
	 * @throws CryptoException
	 */
	public byte[] simpleGetRValue(byte[] vidCert, String vidPri, byte[] pri_enc_key, byte[] r_random) throws CryptoException {
		
		byte[] result;
		try {
			// A single catch covers everything, so a CryptoException from the library is
			// re-wrapped as 2002 and its own code survives only in the message text.
			result = rsaSigner.verifyVid(vidCert, vidPri, pri_enc_key, r_random);
		}catch(Exception e) {
			throw new CryptoException(2002, "getRValue Exception:" + e.toString());
		}
		return result;
	}
	
	/**
	 * 
	 * R value for Verifiable Identity Data(Base64 문자열 형태)
	 * 
	 * 
	 * 
	 * @param  vidCert
	 * @param  vidPri
	 * @param  pri_enc_key
	 * @param  r_random 
	 *
	 * @return Returns the R value as a Base64 string.
	 *
	 * @throws CryptoException
	 */
	public String simpleGetRValueB64(byte[] vidCert, String vidPri, byte[] pri_enc_key, byte[] r_random) throws CryptoException {

		String result;
		try {
			// This takes the same arguments as simpleGetRValue but returns the value as a Base64
			// string, and also fails with code 2002.
			result = rsaSigner.signCertBase64(vidCert, vidPri, pri_enc_key, r_random);
		}catch(Exception e) {
			throw new CryptoException(2002, "getRValue Exception:" + e.toString());
		}
		return result;
	}

}
