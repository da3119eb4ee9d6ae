/*
 * Encrypts and decrypts with SEED in CBC mode with PKCS5 padding, and provides Base64 and euc-kr
 * string helpers, through one lazily created shared instance. generateEx draws a random 16-byte
 * key and IV, stores them in the instance, and returns them RSA-encrypted under a certificate's
 * public key. The two-argument encipherEx and decipherEx use those stored values, so generateEx
 * must succeed before either is called. The four-argument variants and the simple*String methods
 * take the key and IV from the caller instead. Every cipher call reconfigures the single shared
 * seedCipher, so concurrent use of the instance shares that cipher state.
 */
package com.minevo.app.security;

import java.nio.charset.Charset;

import com.normerio.hsjpki.wrapper.PkiUtil;
import com.normerio.hsjpki.wrapper.LibraryInit;
import com.normerio.hsjpki.cert.SymmetricCipher;
import com.normerio.hsjpki.crypto.CipherWrapper;
import com.normerio.hsjpki.pki.x509.X509Certificate;

/*****************************************************************
 * 
 * 
 * SEED session encryption and Base64 utilities
 * 
 * 
 *****************************************************************/
public class SecureSession {
	
	// 암복호화 알고리즘
	public static final int ALGORITHM_0 = 0;
	public static final int ALGORITHM_1 = 1;
	public static final int ALGORITHM_2 = 2;
	public static final int ALGORITHM_10 = 10;
	public static final int ALGORITHM_7 = 7;

	/**
	 * Set on the first getInstance call and returned unchanged after that.
	 */
	protected static SecureSession instance = null;

	/**
	 * Reconfigured with the algorithm, mode, padding, key and IV before every encrypt or decrypt,
	 * so settings from an earlier call never carry over.
	 */
	private SymmetricCipher seedCipher;
	/**
	 * Session key and IV, both null until generateEx fills them; until then the two-argument
	 * cipher methods throw.
	 */
	private byte[] key;
	private byte[] iv;

	/**
	 * Base64 of the RSA-encrypted 32-byte key||IV block from the last successful generateEx, or
	 * null before that.
	 */
	private String encryptedKeyIv; // encrypted Key, IV by RSA public key

	protected SecureSession() {

		seedCipher = new SymmetricCipher();
	}

	public static SecureSession getInstance() {
		if (instance != null)
			return instance;

		// The library is initialised only on this first path, before the constructor creates the
		// cipher object; later calls skip both steps.
		LibraryInit.initialize("");
		instance = new SecureSession();
		return instance;
	}

	public static void main(String args[]) throws Exception {
		String strRslt = "";

		try {

			SecureSession vTemp = SecureSession.getInstance();

			// The 32 ASCII characters give exactly 32 bytes, which passes the length check: bytes
			// 0–15 become the key and bytes 16–31 become the IV.
			byte[] skey = "12345678901234567890123456789012".getBytes();

			///////////////////////////////////////////////////////////////////////
			// simpleEncipherExString
			///////////////////////////////////////////////////////////////////////
			String encData = vTemp.simpleEncipherExString("한글1234한글1234$%^:abcdef", skey);

			strRslt += "encdata[" + encData + "] \n";
			System.out.println("simple sEncData : [" + encData + "]");

			///////////////////////////////////////////////////////////////////////
			// simpleDecipherExString
			///////////////////////////////////////////////////////////////////////
			String decData = vTemp.simpleDecipherExString(encData, skey);

			strRslt += "decdata[" + decData + "] \n";
			System.out.println("simple sDecData : [" + decData + "]");

		} catch (CryptoException e) {
			e.printStackTrace();
			System.out.println("CryptoException:" + e.toString());
		} finally {
			System.out.println("OK result=[" + strRslt + "]");
		}
	}

	///////////////////////////////////////////////////////////////////////
	//
	// BASE64 Decoding
	//
	///////////////////////////////////////////////////////////////////////
	public String base64Decode(byte[] source) throws CryptoException {
		try {
			// The byte input is turned into a String with the platform default charset before
			// decoding, and the decoded bytes are turned back the same way. Any failure is
			// reported as code 1011.
			byte[] retStr = StringUtility.decodeB64(new String(source));
			return new String(retStr);

		} catch (Exception e) {
			throw new CryptoException(1011, e.toString());
		}
	}

	public byte[] base64Decode(String source) throws CryptoException {
		try {
			byte[] retStr = StringUtility.decodeB64(source);
			return retStr;
		} catch (Exception e) {
			throw new CryptoException(1011, e.toString());
		}
	}

	///////////////////////////////////////////////////////////////////////
	//
	// BASE64 Decoding Korean String
	//
	///////////////////////////////////////////////////////////////////////
	public String base64DecodeHan(String source) throws CryptoException {
		try {
			byte[] inByte = StringUtility.decodeB64(source);
			// Counterpart of base64EncodeHan: the decoded bytes are always read as euc-kr.
			// Failures are reported as code 1010.
			return new String(inByte, "euc-kr");
		} catch (Exception e) {
			throw new CryptoException(1010, e.toString());
		}
	}

	///////////////////////////////////////////////////////////////////////
	//
	// BASE64 Encoding.
	//
	///////////////////////////////////////////////////////////////////////
	public String base64Encode(String source) throws CryptoException {

		// A null input is rejected with code 1012 before getBytes could throw; the byte[] overload
		// below has no such check.
		if (source == null)
			throw new CryptoException(1012, "input string is null");

		return StringUtility.encodeB64(source.getBytes());
	}

	public String base64Encode(byte[] source) throws CryptoException {

		return StringUtility.encodeB64(source);
	}

	///////////////////////////////////////////////////////////////////////
	//
	// encoding for Korean String by using BASE64.
	//
	///////////////////////////////////////////////////////////////////////
	public String base64EncodeHan(String source) throws CryptoException {
		try {
			// Only text containing Hangul is encoded as euc-kr. Other text, such as "abc", uses
			// the platform default charset, so its bytes depend on the runtime.
			if (containsHangul(source)) { // The Input value is Korean string
				return StringUtility.encodeB64(source.getBytes("euc-kr"));
			} else {
				return StringUtility.encodeB64(source.getBytes());
			}

		} catch (Exception e) {
			throw new CryptoException(1011, e.toString());
		}
	}

	public boolean containsHangul(String str) {
		// Returns true at the first character in any of the three Hangul blocks. An empty string
		// gives false, and a null string throws on length().
		for (int i = 0; i < str.length(); i++) {
			Character.UnicodeBlock uBlock = Character.UnicodeBlock.of(str.charAt(i));
			if (Character.UnicodeBlock.HANGUL_SYLLABLES.equals(uBlock) || Character.UnicodeBlock.HANGUL_COMPATIBILITY_JAMO.equals(uBlock)
					|| Character.UnicodeBlock.HANGUL_JAMO.equals(uBlock))
				return true;
		}
		return false;
	}

	public boolean containsHangul(byte[] str) {
		// The bytes are decoded as euc-kr first, so Hangul stored in another encoding may not be
		// detected.
		return containsHangul(new String(str, Charset.forName("euc-kr")));
	}

	///////////////////////////////////////////////////////////////////////
	// SEED Decryption
	///////////////////////////////////////////////////////////////////////
	public byte[] decipherEx(int algorithm, /* Algorithm */
			byte[] byteSource /* Data to be decrypted */
	) throws CryptoException {
		try {
			// These checks throw inside the try, so the catch below wraps them again: the caller
			// sees code 1005 with the original message nested in the text.
			if (key == null)
				throw new CryptoException(1005, "session key is null");
			if (iv == null)
				throw new CryptoException(1005, "session iv is null");
			if (byteSource == null)
				throw new CryptoException(1005, "input data is null");

			seedCipher.configure("SEED", "CBC", "PKCS5Padding", key, iv);
			return seedCipher.decrypt(byteSource);

		} catch (CryptoException ce) {
			throw new CryptoException(1005, "decipherEx CryptoException:" + ce.toString());
		} catch (Exception e) {
			throw new CryptoException(1005, "decipherEx Exception:" + e.toString());
		}
	}

	public byte[] decipherEx(int algorithm, /* Algorithm */
			byte[] arKey, /* Key */
			byte[] arIv, /* IV */
			byte[] byteSource /* Data to be decrypted */
	) throws CryptoException {

		// These checks sit outside the try, so they reach the caller directly with code 1, whereas
		// cipher failures are wrapped as code 1005.
		if (arKey == null)
			throw new CryptoException(1, "fail to decryption data: key parameter is null");
		if (arIv == null)
			throw new CryptoException(1, "fail to decryption data: iv parameter is null");
		if (byteSource == null)
			throw new CryptoException(1, "fail to decryption data: byteSource parameter is null");

		// Codes 0, 1, 2 and 10 all take the same SEED/CBC path. ALGORITHM_7 or any other value
		// reaches the default branch and fails with code 1.
		switch (algorithm) {
		case SecureSession.ALGORITHM_1:
		case SecureSession.ALGORITHM_2:
		case SecureSession.ALGORITHM_0:
		case SecureSession.ALGORITHM_10:
			try {

				seedCipher.configure("SEED", "CBC", "PKCS5Padding", arKey, arIv);
				byte[] retStr = seedCipher.decrypt(byteSource);
				return retStr;

			} catch (CryptoException ce) {
				throw new CryptoException(1005, "decipherEx CryptoException:" + ce.toString());
			} catch (Exception e) {
				throw new CryptoException(1005, "decipherEx Exception:" + e.toString());
			}

		default:
			throw new CryptoException(1, "fail to decryption data: not support encryption algorithm");
		}
	}

	public String decipherExString(int algorithm, /* Algorithm */
			byte[] byteSource /* Data to be decrypted */
	) throws CryptoException {
		try {
			// Any failure, including a CryptoException that has a code, is rewrapped with only a
			// message, so getErrorCode on the thrown exception returns 0.
			byte[] tmp = decipherEx(algorithm, byteSource);
			return new String(tmp, "euc-kr");
		} catch (Exception e) {
			throw new CryptoException(e.toString());
		}
	}

	///////////////////////////////////////////////////////////////////////
	// SEED Encryption
	///////////////////////////////////////////////////////////////////////
	public byte[] encipherEx(int algorithm, /* Algorithm */
			byte[] byteSource /* Data to be encrypted */
	) throws CryptoException {

		try {
			// Same checks and rewrapping as the session decipherEx, using code 1004.
			if (key == null)
				throw new CryptoException(1004, "session key is null");
			if (iv == null)
				throw new CryptoException(1004, "session iv is null");
			if (byteSource == null)
				throw new CryptoException(1004, "input data is null");

			seedCipher.configure("SEED", "CBC", "PKCS5Padding", key, iv);
			return seedCipher.encrypt(byteSource);

		} catch (CryptoException ce) {
			throw new CryptoException(1004, "encipherEx CryptoException:" + ce.toString());
		} catch (Exception e) {
			throw new CryptoException(1004, "encipherEx Exception:" + e.toString());
		}
	}

	public byte[] encipherEx(int algorithm, /* Algorithm */
			byte[] arKey, /* Key */
			byte[] arIv, /* IV */
			byte[] byteSource /* Data to be encrypted */
	) throws CryptoException {

		if (arKey == null)
			throw new CryptoException(1, "fail to encryption data: key parameter is null");
		if (arIv == null)
			throw new CryptoException(1, "fail to encryption data: iv parameter is null");
		if (byteSource == null)
			throw new CryptoException(1, "fail to encryption data: byteSource parameter is null");

		// Accepts the same four codes as decryption; cipher failures here are also reported as
		// code 1005.
		switch (algorithm) {
		case SecureSession.ALGORITHM_1:
		case SecureSession.ALGORITHM_2:
		case SecureSession.ALGORITHM_0:
		case SecureSession.ALGORITHM_10:
			try {
				seedCipher.configure("SEED", "CBC", "PKCS5Padding", arKey, arIv);
				byte[] retStr = seedCipher.encrypt(byteSource);

				return retStr;

			} catch (CryptoException ce) {
				throw new CryptoException(1005, "encipherEx CryptoException:" + ce.toString());
			} catch (Exception e) {
				throw new CryptoException(1005, "encipherEx Exception:" + e.toString());
			}
		default:
			throw new CryptoException(1, "fail to encryption data: not support encryption algorithm");
		}
	}

	public byte[] encipherExString(int algorithm, /* Algorithm */
			String inputString /* String to be encrypted */
	) throws CryptoException {
		try {
			// The string is encoded as euc-kr. A null input throws NullPointerException, which is
			// wrapped with code 0.
			return encipherEx(algorithm, inputString.getBytes("euc-kr"));
		} catch (Exception e) {
			throw new CryptoException(e.toString());
		}
	}

	public String generateEx(int algorithm, /* encryption Algorithm */
			String certificate /* Base64 certificate, '|' separated */) throws CryptoException {
		try {
			if (certificate.length() == 0) {
				throw new CryptoException(1, "parameter pemCert is empty");
			}

			// Takes the text after the first '|' and up to the next '|'. For example, "A|B|C"
			// gives start 2, then "B|C", then end 1, then "B". A string without '|' gives start
			// −1+1=0 and keeps the whole string.
			int start = certificate.indexOf("|");
			if (start < 0)
				start = -1;
			start = start + 1;

			String pemCert = certificate.substring(start, certificate.length());

			int end = pemCert.indexOf("|");
			if (end < 0)
				end = pemCert.length();

			pemCert = pemCert.substring(0, end);

			byte[] decoded = StringUtility.decodeB64(pemCert);

			// The key and IV are replaced before the certificate is parsed, so an exception from
			// here on leaves new session values while encryptedKeyIv still holds the result of the
			// previous call.
			key = generateRandom(16);
			iv = generateRandom(16);

			// Layout is key in bytes 0–15 and IV in bytes 16–31, the same split that
			// simpleEncipherExString and simpleDecipherExString apply to keyIv.
			byte[] keyTemp = new byte[32];

			System.arraycopy(key, 0, keyTemp, 0, 16);
			System.arraycopy(iv, 0, keyTemp, 16, 16);

			X509Certificate x509 = new X509Certificate(decoded);

			com.normerio.hsjpki.crypto.PublicKey2 pubKey = x509.getPublicKey();

			CipherWrapper cw = CipherWrapper.getInstance("RSA/2/PKCS1Padding", "hsjpki");
			// 공개키를 설정
			cw.init(1, pubKey);

			// The result is cached so getKeyIV can return it later without repeating the RSA step.
			encryptedKeyIv = StringUtility.encodeB64(cw.doFinal(keyTemp));

			return encryptedKeyIv;

		} catch (CryptoException ce) {
			throw new CryptoException(ce.toString());
		}

		catch (Exception e) {
			throw new CryptoException(e.toString());
		}
	}

	///////////////////////////////////////////////////////////////////////
	// Random Data Create
	///////////////////////////////////////////////////////////////////////
	public byte[] generateRandom(int len) throws CryptoException {
		try {
			// Failures are rewrapped with only a message, giving error code 0.
			byte[] bytes = PkiUtil.randomBytes(len);
			return bytes;
		} catch (Exception e) {
			throw new CryptoException(e.toString());
		}
	}

	///////////////////////////////////////////////////////////////////////
	// Get Key, IV Encryption Value
	///////////////////////////////////////////////////////////////////////
	public String getKeyIV() {
		return encryptedKeyIv;
	}

	public String simpleDecipherExString(String inStr, byte[] keyIv) throws CryptoException {
		try {
			if (keyIv == null) {
				throw new CryptoException("input key is null.");
			}
			// The input must be exactly 32 bytes. The local key and iv below shadow the fields, so
			// the session key and IV are left untouched.
			if (keyIv.length != 32) {
				throw new CryptoException("input key length is not 32 bytes.");
			}
			byte[] key = new byte[16];
			byte[] iv = new byte[16];
			System.arraycopy(keyIv, 0, key, 0, 16);
			System.arraycopy(keyIv, 16, iv, 0, 16);

			// inStr -> BASE64 decoding
			byte[] stemp = StringUtility.decodeB64(inStr);
			if (stemp == null) {
				throw new CryptoException("base64 decoding error.");
			}
			// use decipherEx of algorithm 10
			stemp = decipherEx(SecureSession.ALGORITHM_10, key, iv, stemp);
			if (stemp == null) {
				throw new CryptoException("decipherEx error.");
			}

			return new String(stemp, "euc-kr");
		} catch (Exception e) {
			throw new CryptoException(e.toString());
		}
	}

	public String simpleEncipherExString(String inStr, byte[] keyIv) throws CryptoException {
		try {
			if (keyIv == null) {
				throw new CryptoException("input key is null.");
			}
			if (keyIv.length != 32) {
				throw new CryptoException("input key length is not 32 bytes.");
			}
			byte[] key = new byte[16];
			byte[] iv = new byte[16];
			System.arraycopy(keyIv, 0, key, 0, 16);
			System.arraycopy(keyIv, 16, iv, 0, 16);

			// encrypt
			byte[] encData = encipherEx(SecureSession.ALGORITHM_10, key, iv, inStr.getBytes("euc-kr"));

			// BASE64 인코딩
			return StringUtility.encodeB64(encData);
		} catch (Exception e) {
			throw new CryptoException(e.toString());
		}
	}
}
