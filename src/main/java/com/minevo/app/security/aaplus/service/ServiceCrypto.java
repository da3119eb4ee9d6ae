package com.minevo.app.security.aaplus.service;

import com.normerio.hsjpki.wrapper.PkiUtil;
import com.normerio.hsjpki.cert.PkiConstants;
import com.normerio.hsjpki.crypto.CipherWrapper;
import com.normerio.hsjpki.crypto.SignatureEngine;
import com.normerio.hsjpki.crypto.PublicKey2;
import com.minevo.app.security.CryptoUtility;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.cert.Certificate;

import javax.crypto.Cipher;

/**
 * 암호화관련 메소드를 포함하는 서비스 Class
 * 
 */
public class ServiceCrypto extends ServiceBaseClass {

	public static final String SHA1_WITH_RSA_ALGORITHM = "SHA1withRSA";
	public static final String RSA_ALGORITHM = "RSA";

	/**
	 * 밀리초단위시간(Hexa-Decimal)과 10바이트의 난수를 이어붙여 유일난수 문자열을 생성한다.
	 * 
	 * @return 유일난수 String
	 */
	public static String generateUniqueRandom() throws Exception {
		String random = String.format(
				"%s%s",
				Long.toHexString(System.currentTimeMillis()),
				PkiUtil.decodeToString(PkiUtil.randomBytes(10)));

		return random;
	}

	/**
	 * 주어진 인증서에 저장되어있는 공개키로 데이터를 암호화하여 반환한다.
	 * 
	 * 
	 * @param cert
	 * @param data
	 * @return
	 * @throws Exception
	 */
	public static byte[] encryptByCertificate(Certificate cert, byte[] data)
			throws Exception {
		Cipher cipher = Cipher.getInstance(RSA_ALGORITHM);
		cipher.init(Cipher.ENCRYPT_MODE, cert.getPublicKey());
		return cipher.doFinal(data);
	}

	/**
	 * 주어진 PrivateKey 로 데이터를 복호화하여 반환한다.
	 * 
	 * 
	 * @param key
	 * @param data
	 * @return
	 * @throws Exception
	 */
	public static byte[] decryptByPrivateKey(PrivateKey key, byte[] data)
			throws Exception {
		Cipher cipher = Cipher.getInstance(RSA_ALGORITHM);
		cipher.init(Cipher.DECRYPT_MODE, key);
		return cipher.doFinal(data);
	}

	/**
	 * 주어진 Private Key로 서명값을 생성한다.
	 * 
	 * 
	 * @param key
	 * @param data
	 * @return
	 * @throws Exception
	 */
	public static byte[] makeSignature(PrivateKey key, byte[] data)
			throws Exception {
		Signature sig = Signature.getInstance(SHA1_WITH_RSA_ALGORITHM);

		sig.initSign(key);
		sig.update(data);
		return sig.sign();
	}

	/**
	 * 주어진 인증서와 서명값을 이용하여 데이터를 검증한다.
	 * 
	 * 
	 * @param cert
	 * @param data
	 * @param signature
	 * @return
	 * @throws Exception
	 */
	public static boolean verifySignature(Certificate cert, byte[] data,
			byte[] signature) throws Exception {
		Signature sig = Signature.getInstance(SHA1_WITH_RSA_ALGORITHM);
		sig.initVerify(cert.getPublicKey());
		sig.update(data);
		return sig.verify(signature);
	}

	/**
	 * 주어진 key,iv,시드기바알고리즘으로 데이터를 암호화한다.
	 * 
	 * 
	 * @param key
	 * @param iv
	 * @param algorithmIndex
	 * @param data
	 * @return
	 * @throws Exception
	 */
	public static byte[] encryptWithKey(byte[] key, byte[] iv,
			int algorithmIndex, byte[] data) throws Exception {
		CryptoUtility cu = new CryptoUtility();

		return cu.simpleEncByte(data, key, iv);
	}

	/**
	 * 주어진 key,iv,시드기바알고리즘으로 데이터를 복호화한다.
	 * 
	 * 
	 * @param key
	 * @param iv
	 * @param algorithmIndex
	 * @param data
	 * @return
	 * @throws Exception
	 */
	public static byte[] decryptWithKey(byte[] key, byte[] iv,
			int algorithmIndex, byte[] data) throws Exception {
		CryptoUtility cu = new CryptoUtility();

		return cu.simpleDecByte(data, key, iv);
	}

	/**
	 * 주어진 key,iv 쌍(32byte)으로 시드기반 알고리즘으로 데이터를 암호화한다.
	 * 
	 * 
	 * @param keyIv
	 * @param algorithmIndex
	 * @param data
	 * @return
	 * @throws Exception
	 */
	public static byte[] encryptWithSeedKey(byte[] keyIv, int algorithmIndex,
			byte[] data) throws Exception {
		if (keyIv.length != 32) {
			throw new Exception(String.format("Key/IV length error(size:%d",
					keyIv.length));
		}
		byte[] key = new byte[16];
		byte[] iv = new byte[16];

		System.arraycopy(keyIv, 0, key, 0, 16);
		System.arraycopy(keyIv, 16, iv, 0, 16);

		CryptoUtility cu = new CryptoUtility();

		return cu.simpleEncByte(data, key, iv);
	}

	/**
	 * 주어진 key,iv 쌍(32byte)으로 시드기반 알고리즘으로 데이터를 복호화한다.
	 * 
	 * 
	 * @param keyIv
	 * @param algorithmIndex
	 * @param data
	 * @return
	 * @throws Exception
	 */
	public static byte[] decryptWithKeySeedKey(byte[] keyIv,
			int algorithmIndex, byte[] data) throws Exception {
		if (keyIv.length != 32) {
			throw new Exception(String.format("Key/IV length error(size:%d",
					keyIv.length));
		}
		byte[] key = new byte[16];
		byte[] iv = new byte[16];

		System.arraycopy(keyIv, 0, key, 0, 16);
		System.arraycopy(keyIv, 16, iv, 0, 16);

		CryptoUtility cu = new CryptoUtility();

		return cu.simpleDecByte(data, key, iv);
	}
	
	/**
	 * 주어진 공개키로 데이터를 암호화하여 반환한다.
	 * 
	 * 
	 * @param publicKey
	 * @param data
	 * @return
	 * @throws Exception
	 */
	public static byte[] encryptByPublicKey(PublicKey2 publicKey, byte[] data)
			throws Exception {

		CipherWrapper cipher = CipherWrapper.getInstance("RSA");
		cipher.init(Cipher.ENCRYPT_MODE, publicKey);

		return cipher.doFinal(data);
	}

	/**
	 * 주어진 공개키(PublicKey)로 데이터를 암호화하여 반환한다.
	 * 
	 * 
	 * @param publicKey
	 * @param data
	 * @return
	 * @throws Exception
	 */
	public static byte[] encryptByPublicKey(PublicKey publicKey, byte[] data)
			throws Exception {
		Cipher cipher = Cipher.getInstance(RSA_ALGORITHM);
		cipher.init(Cipher.ENCRYPT_MODE, publicKey);

		return cipher.doFinal(data);
	}	

	/**
	 * 주어진 공개키로 서명값을 검증한다.
	 * 
	 * 
	 * @param publicKey
	 * @param data
	 * @param signature
	 * @return
	 * @throws Exception
	 */
	public static boolean verifySignatureByPublicKey(PublicKey2 publicKey,
			byte[] data, byte[] signature) throws Exception {
		SignatureEngine verify = SignatureEngine.getInstance("SHA-1/RSA",
				PkiConstants.PROVIDER_NAME);
		verify.initVerify(publicKey);
		verify.update(data);

		return verify.verify(signature);

	}

	public static String calcHashSha1B64(byte[] data)
			throws NoSuchAlgorithmException {
		MessageDigest messageDigest = MessageDigest.getInstance("SHA1");
		messageDigest.update(data);
		byte[] digestedBytes = messageDigest.digest();
		return PkiUtil.base64Encode(digestedBytes);
	}

	public static boolean verifyHashSha1B64(byte[] original, String base64Hash)
			throws NoSuchAlgorithmException {
		MessageDigest messageDigest = MessageDigest.getInstance("SHA1");
		messageDigest.update(original);
		byte[] digestedBytes = messageDigest.digest();
		String b64Digest = PkiUtil.base64Encode(digestedBytes);
		
		return compByte(b64Digest, base64Hash) ? true : false;

	}
	public static boolean compByte(String b64Digest, String base64Hash) {
		if((b64Digest==null) && (base64Hash ==null)){
			return true;
		}else if((b64Digest.getBytes() == null) && (base64Hash.getBytes() != null)){
			return false;
		}else if((b64Digest.getBytes() == null) && (base64Hash.getBytes() != null)){
			return false;
		}
		
		byte[] b64D = b64Digest.getBytes();
		byte[] bb = base64Hash.getBytes();
		
		if(b64D.length==bb.length){
			int count = b64D.length;
			for(int i=0;i<count;i++){
				if(b64D[i] != bb[i]){
					return false;
				}
			}
			return true;
		}
		return false;
	}
}
