/*
 * Signs, encrypts and decrypts with RSA private keys. Some methods take a password-encrypted key
 * on each call and decrypt it on the spot. Others use the key kept in signingKey, which
 * loadKeyFromFile or importKey must set first. Most failures are caught, printed and reported as a
 * null or false result, and a text looked up through ConfigText is left in errorMessage for
 * getErrorMessage to read. The static initializer runs the library's one-time setup when the class
 * is loaded.
 */
package com.normerio.hsjpki.cert;

import com.normerio.hsjpki.common.conf.ConfigText;
import com.normerio.hsjpki.common.util.ByteArray;
import com.normerio.hsjpki.common.util.CertHashVerifier;
import com.normerio.hsjpki.crypto.AlgorithmException;
import com.normerio.hsjpki.crypto.BadPaddingException;
import com.normerio.hsjpki.crypto.CertificateException;
import com.normerio.hsjpki.crypto.CipherWrapper;
import com.normerio.hsjpki.crypto.InvalidKeyException2;
import com.normerio.hsjpki.crypto.PrivateKey2;
import com.normerio.hsjpki.crypto.SignatureEngine;
import com.normerio.hsjpki.crypto.SignatureException;
import com.normerio.hsjpki.crypto.provider.rsa.RSACipher;
import com.normerio.hsjpki.crypto.provider.rsa.RSAPrivateKey;
import com.normerio.hsjpki.pki.asn1.AlgorithmID;
import com.normerio.hsjpki.pki.pkcs.EncPrivateKeyInfo;
import com.normerio.hsjpki.pki.x509.X509Certificate;
import com.normerio.hsjpki.wrapper.LibraryInit;
import com.normerio.hsjpki.wrapper.PkiUtil;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

public class RsaSigner {

	private String errorMessage;

	private PrivateKey2 signingKey = null;

	/**
	 * Algorithm names in digest/RSA form, passed to SignatureEngine; ALG_SHA1_RSA_ALT and
	 * ALG_SHA1_RSA hold the same string.
	 */
	public static final String ALG_HAS160_RSA = "HAS160/RSA";

	public static final String ALG_SHA1_RSA_ALT = "SHA-1/RSA";

	public static final String ALG_MD5_RSA = "MD5/RSA";

	public static final String ALG_SHA256_RSA = "SHA-256/RSA";

	public static final String ALG_SHA1_RSA = "SHA-1/RSA";

	/**
	 * Called at the start of each key load, so a failed load leaves no key behind and no stale
	 * message from an earlier call.
	 */
	private void reset() {
		signingKey = null;
		setErrorMessage("");
	}

	private void setErrorMessage(String message) {
		errorMessage = message;
	}

	public PrivateKey2 getKey() {
		return signingKey;
	}

	/**
	 * Base64-decodes the input and decrypts it with the stored key, then builds a String with the
	 * platform charset. Returns null when decryptRaw fails.
	 */
	public String decryptBase64String(String encoded) throws Exception {
		byte[] decrypted = decryptRaw(PkiUtil.base64DecodeBytes(encoded));
		return decrypted == null ? null : new String(decrypted);
	}

	public String encryptToBase64(byte[] data) throws Exception {
		return PkiUtil.base64Encode(encryptRaw(data));
	}

	/**
	 * Decrypts the password-protected key, runs the data through an RSA cipher in mode 1 and
	 * returns the output in Base64. The data goes to the cipher as given, with no digest step. On
	 * any failure it records FAIL_SIGNATURE and returns null.
	 */
	public String signBytes(byte[] data, byte[] encryptedKey, String keyPassword)
			throws Exception {
		String result = null;
		try {
			EncPrivateKeyInfo keyInfo = new EncPrivateKeyInfo(encryptedKey);
			RSAPrivateKey privateKey = (RSAPrivateKey)keyInfo
					.decrypt(new ByteArray(keyPassword).toCharArray());

			CipherWrapper cipher = CipherWrapper.getInstance("RSA");
			cipher.init(1, privateKey);
			result = PkiUtil.base64Encode(cipher.doFinal(data));
		} catch (Exception e) {
			setErrorMessage(ConfigText.getString("FAIL_SIGNATURE"));
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * Handles the key the same way as signBytes, but builds a digest-and-sign signature whose hash
	 * is chosen from the certificate's own signature algorithm.
	 */
	public String signWithCert(byte[] data, byte[] encryptedKey, String keyPassword,
			byte[] certData) throws Exception {
		String result = null;
		try {
			EncPrivateKeyInfo keyInfo = new EncPrivateKeyInfo(encryptedKey);
			RSAPrivateKey privateKey = (RSAPrivateKey)keyInfo
					.decrypt(new ByteArray(keyPassword).toCharArray());

			X509Certificate[] list = new X509Certificate[1];
			list[0] = new X509Certificate(certData);

			// certificates signed with a SHA-2 algorithm get a SHA-256 signature
			String algorithmName = "SHA-1/RSA";
			if (list[0].getSigAlgName().indexOf("SHA2") > -1) {
				algorithmName = "SHA-256/RSA";
			}

			SignatureEngine signatureEngine = SignatureEngine
					.getInstance(algorithmName, PkiConstants.PROVIDER_NAME);
			signatureEngine.initSign(privateKey);
			signatureEngine.update(data);
			result = PkiUtil.base64Encode(signatureEngine.sign());
		} catch (Exception e) {
			setErrorMessage(ConfigText.getString("FAIL_SIGNATURE"));
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * Loads a password-encrypted private key file into signingKey. A missing file, an invalid key
	 * or an unknown algorithm sets a message and returns false; any other exception propagates to
	 * the caller.
	 */
	public boolean loadKeyFromFile(String keyFilePath, String password)
			throws Exception {
		reset();
		try {
			FileInputStream keyStream = new FileInputStream(keyFilePath);
			EncPrivateKeyInfo keyInfo;
			try {
				// The inner finally closes the stream whether or not parsing succeeds.
				keyInfo = new EncPrivateKeyInfo(keyStream);
			} finally {
				keyStream.close();
			}
			keyInfo.decrypt(password.toCharArray());
			signingKey = keyInfo.getPrivateKey();

			return true;
		} catch (FileNotFoundException e) {
			setErrorMessage(ConfigText.getString("CERT_NOT_FOUND"));
			e.printStackTrace();
		} catch (InvalidKeyException2 invalidKey) {
			setErrorMessage(ConfigText.getString("INVAILD_KEY"));
			invalidKey.printStackTrace();
		} catch (AlgorithmException algorithm) {
			setErrorMessage(ConfigText.getString("NOSUCH_ALGORITHM"));
			algorithm.printStackTrace();
		}
		return false;
	}

	public boolean importKey(byte[] keyData, String password) throws Exception {
		reset();
		try {
			// Parses unencrypted key bytes, wraps them and encrypts them under the password with
			// pbeWithMd5AndDes and a fresh SecureRandom. It then keeps the resulting private key
			// as signingKey. A null password throws from toCharArray.
			RSAPrivateKey privateKey = new RSAPrivateKey(keyData, null);
			EncPrivateKeyInfo temp = new EncPrivateKeyInfo(privateKey);
			temp.encrypt(password.toCharArray(), AlgorithmID.pbeWithMd5AndDes, new SecureRandom());
			signingKey = temp.getPrivateKey();
			return true;
		} catch (InvalidKeyException2 invalidKey) {
			setErrorMessage(ConfigText.getString("INVAILD_KEY"));
			invalidKey.printStackTrace();
		} catch (AlgorithmException algorithm) {
			setErrorMessage(ConfigText.getString("NOSUCH_ALGORITHM"));
			algorithm.printStackTrace();
		}
		return false;
	}

	/**
	 * Base64 form of the extra data that verifyVid accepts.
	 */
	public String signCertBase64(byte[] encryptedKey, String keyPassword,
			byte[] checkData, byte[] certData) {
		byte[] b = verifyVid(encryptedKey, keyPassword, checkData, certData);
		return PkiUtil.base64Encode(b);
	}

	/**
	 * Signs the data with the stored key under the named algorithm and provider. If no key is
	 * loaded, it sets CERT_NOT_FOUND and throws, because that plain Exception matches none of the
	 * catch clauses below. The listed crypto exceptions instead set a message and leave result
	 * null.
	 */
	public byte[] signData(String algorithmName, byte[] data) throws Exception {
		byte[] result = null;

		try {
			if (signingKey == null) {
				setErrorMessage(ConfigText.getString("CERT_NOT_FOUND"));
				throw new Exception(ConfigText.getString("CERT_NOT_FOUND"));
			}

			SignatureEngine signatureEngine = SignatureEngine.getInstance(
					algorithmName, PkiConstants.PROVIDER_NAME);
			signatureEngine.initSign(signingKey);
			signatureEngine.update(data);
			result = signatureEngine.sign();
		} catch (CertificateException e) {
			setErrorMessage(ConfigText.getString("NOSUCH_PROVIDER"));
			e.printStackTrace();
		} catch (AlgorithmException e) {
			setErrorMessage(ConfigText.getString("NOSUCH_ALGORITHM"));
			e.printStackTrace();
		} catch (SignatureException e) {
			setErrorMessage(ConfigText.getString("FAIL_SIGNATURE"));
			e.printStackTrace();
		} catch (InvalidKeyException2 e) {
			setErrorMessage(ConfigText.getString("INVAILD_KEY"));
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Any exception from signData, including the missing-key one, is printed and gives null.
	 */
	public String signBase64(String algorithmName, byte[] data) throws Exception {
		String result = null;
		try {
			result = PkiUtil.base64Encode(signData(algorithmName,
					data));
		} catch (Exception e) {

			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Decrypts the key with the password and takes the extra data stored with it. That data is
	 * returned only if CertHashVerifier confirms it against checkData and the certificate;
	 * otherwise the result is null.
	 */
	public byte[] verifyVid(byte[] encryptedKey, String keyPassword,
			byte[] checkData, byte[] certData) {
		RSAPrivateKey privateKey = null;
		try {
			EncPrivateKeyInfo keyInfo = new EncPrivateKeyInfo(encryptedKey);
			privateKey = (RSAPrivateKey)keyInfo
					.decrypt(new ByteArray(keyPassword).toCharArray());
		} catch (Exception e) {
			setErrorMessage(ConfigText.getString("INVAILD_PASSWORD"));
		}

		byte[] result = null;
		try {
			byte[] signData = null;
			boolean temp = false;

			// If decryption failed above, privateKey is still null here, so this call throws and
			// the catch below turns it into a null result.
			signData = privateKey.getExtraData();
			CertHashVerifier verifier = new CertHashVerifier();
			temp = verifier.verifyWithCertificate(checkData, signData, certData);
			// A mismatch is raised as an exception so that the same catch clears result.
			if (temp != true) {
				setErrorMessage(ConfigText.getString("VERIFY VID FALSE"));
				throw new Exception("VID verify error :VERIFY VID FALSE");
			}
			result = signData;
		} catch (Exception e) {
			e.printStackTrace();
			result = null;
		}
		return result;
	}

	/**
	 * Uses signingKey with cipher mode 2 and a SHA1PRNG random source. The listed failures set a
	 * message and return null, while a null data array throws from data.length.
	 */
	public byte[] decryptRaw(byte[] data) throws Exception {
		byte[] result = null;
		try {
			RSACipher rsaEngine = new RSACipher();
			rsaEngine.init(2, signingKey,
					SecureRandom.getInstance("SHA1PRNG"));

			result = rsaEngine.doFinal(data, 0, data.length);
		} catch (NoSuchAlgorithmException nae) {
			setErrorMessage(ConfigText.getString("NOSUCH_ALGORITHM"));
			nae.printStackTrace();
		} catch (InvalidKeyException2 ike) {
			setErrorMessage(ConfigText.getString("INVAILD_KEY"));
			ike.printStackTrace();
		} catch (BadPaddingException bpe) {
			setErrorMessage(ConfigText.getString("BAD_PADDING"));
			bpe.printStackTrace();
		}
		return result;
	}

	/**
	 * Counterpart of decryptRaw using mode 1; encryptToBase64 passes its output straight to
	 * base64Encode.
	 */
	public byte[] encryptRaw(byte[] data) throws Exception {
		byte[] result = null;
		try {
			RSACipher rsaEngine = new RSACipher();
			rsaEngine.init(1, signingKey,
					SecureRandom.getInstance("SHA1PRNG"));

			result = rsaEngine.doFinal(data, 0, data.length);
		} catch (NoSuchAlgorithmException e) {
			setErrorMessage(ConfigText.getString("NOSUCH_ALGORITHM"));
			e.printStackTrace();
		} catch (InvalidKeyException2 e) {
			setErrorMessage(ConfigText.getString("INVAILD_KEY"));
			e.printStackTrace();
		} catch (BadPaddingException e) {
			setErrorMessage(ConfigText.getString("BAD_PADDING"));
			e.printStackTrace();
		}
		return result;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	static {
		// Runs when the class is first loaded, before any key is handled; LibraryInit turns
		// repeated calls into no-ops.
		LibraryInit.initialize("");
	}
}
