/*
 * Gets a session key and IV from a server in a two-round socket exchange, then uses them to
 * SEED-CBC encrypt and decrypt byte arrays, with Base64 and EUC-KR helpers alongside. getInstance
 * creates the single instance after initializing the PKI library. initData must succeed before
 * encrypt or decrypt, which otherwise throw for a null key or IV. initData itself calls decrypt to
 * confirm the server's final reply decrypts to the given vid, and on any failure clears both key
 * and IV.
 */
package com.minevo.app.security;

import java.nio.charset.Charset;

import com.normerio.client.ClientSocket;
import com.normerio.client.RegistMessage;
import com.normerio.hsjpki.cert.SymmetricCipher;
import com.normerio.hsjpki.wrapper.LibraryInit;

public class SessionManager {
	
	/**
	 * Comes from getSessionNonce; null until initData gets its second reply, and reset to null if
	 * initData fails.
	 */
	private byte[] sessionKey;
	/**
	 * Comes from getRegistNonce, with the same lifecycle as sessionKey.
	 */
	private byte[] sessionIv;
	
	protected static SessionManager instance = null;
	/**
	 * Shared by encrypt and decrypt; each call reconfigures it with the current key and IV before
	 * use.
	 */
	private SymmetricCipher cipher = new SymmetricCipher();
	
	/**
	 * Demo run: host and port come from system properties with defaults, a session is registered,
	 * then the hex of one encrypted sample is printed.
	 */
	public static void main (String args[]) throws Exception {
		try {
			SessionManager sm = SessionManager.getInstance();
			sm.initData(System.getProperty("ectax.session.host", "192.168.0.16"),
					Integer.parseInt(System.getProperty("ectax.session.port", "9020")), "11223344");
			String plain = "aaa";
			byte[] encV = sm.encrypt(plain.getBytes());
			System.out.println(plain+"=" + StringUtility.bin2str(encV));
			System.out.println("OK");
		} catch(Exception e) {
			e.printStackTrace();
			System.out.println("Exception:"+e.toString());
		}
	}
	
	protected SessionManager() {
	};

	/**
	 * Creates the instance lazily, initializing the library only on the first call; later calls
	 * return the same object.
	 */
	public static SessionManager getInstance() {
		if(instance != null) {
			return instance;
		}
		LibraryInit.initialize("");
		instance = new SessionManager();
		return instance;
	}
	
	/**
	 * base64 디코드 메소드(String Type).
	 * 
	 * @param input	(byte[]형태) - base64 인코딩된 데이터
	 * @return 원문(String)
	 * @throws CryptoException
	 */
	public String base64Decode(byte[] input) throws CryptoException {
		String result = null;
		try {
			// Uses the platform default charset both to turn the input into text and to turn the
			// decoded bytes back into a String.
			byte[] temp = StringUtility.decodeB64(new String(input));
			result = new String(temp);
		} catch (Exception e) {
			throw (new CryptoException(1011, e.toString()));
		}
		return result;
	}
	
	/**
	 * base64 디코드 메소드(바이트 형태).
	 * 
	 * @param input	(String형태) - base64 인코딩된 데이터
	 * @return 디코딩된 바이트 배열
	 * @throws CryptoException
	 */
	public byte[] base64Decode(String input) throws CryptoException {
		byte[] result = null;
		
		try {
			result = StringUtility.decodeB64(input);
		} catch (Exception e) {
			throw (new CryptoException(1011, e.toString()));
		}
		
		return result;
	}
	
	/**
	 * base64 디코드 메소드(String Type).
	 * euc-kr String으로 반환하기 위한 함수
	 * 
	 * @param input	(String형태) -  base64 인코딩된 데이터
	 * @return 원문(String)
	 * @throws CryptoException
	 */
	public String base64DecodeHan(String input) throws CryptoException {
		String result = null;
		try {

			byte[] temp_result = StringUtility.decodeB64(input);
			// Reads the decoded bytes as EUC-KR, unlike base64Decode(byte[]), which uses the
			// platform default.
			result = new String(temp_result, "euc-kr");

		} catch (Exception e) {
			throw (new CryptoException(1010, e
					.toString()));
		}
		return result;
	}
	
	public String base64Encode(String input) throws CryptoException {
		if (input == null) {
			throw (new CryptoException(1012,
					"input string is null"));
		}

		// Encodes the default-charset bytes; base64EncodeHan switches to EUC-KR when Hangul is
		// present.
		return StringUtility.encodeB64 (input.getBytes());
	}
	
	/**
	 * base64 인코드 메소드
	 * 
	 * @param origin	(byte[]형태) - 원문
	 * @return base64인코딩된 데이터(String형태)
	 * @throws CryptoException
	 */
	public String base64Encode(byte[] origin) throws CryptoException {
		return StringUtility.encodeB64 (origin);
	}
	
	/**
	 * 파라미터 값이 한글이 있으면 euc-kr로 변환후 base64처리
	 * 없으면 원문 base64처리
	 * 
	 * @param input	(String형태) - 원문
	 * @return base64인코딩된 데이터(String형태)
	 * @throws CryptoException
	 */
	public String base64EncodeHan(String input) throws CryptoException {
		String result = null;

		try {

			// For example, "가a" contains a syllable, so it is encoded as three EUC-KR bytes (two
			// for 가, one for a); "abc" uses the default charset.
			if (containsHangul(input) == true) {
				result = StringUtility.encodeB64 (input.getBytes("euc-kr"));
			} else {
				result = StringUtility.encodeB64 (input.getBytes());
			}

		} catch (Exception e) {
			throw (new CryptoException(1011, e.toString()));
		}
		return result;
	}
	
	/**
	 * 문자열 안에 한글 문자(음절, 자모)가 포함되었는지 검증
	 * 
	 * @param str	검사하고자하는 문자열
	 * @return 한글 포함(true), 미포함(false)
	 */
	public boolean containsHangul(String str) {
		boolean result = false;
		
		// Stops at the first char in any of the three Hangul blocks; an empty string returns
		// false.
		for (int i = 0; i < str.length (); i++) {
			Character.UnicodeBlock uB =  Character.UnicodeBlock.of(str.charAt(i));
			
			if (Character.UnicodeBlock.HANGUL_SYLLABLES.equals(uB) ||
				Character.UnicodeBlock.HANGUL_COMPATIBILITY_JAMO.equals(uB) ||
				Character.UnicodeBlock.HANGUL_JAMO.equals(uB)) {
				
				result = true;
				break;
			}
		}
		
		return result;
	}
	
	/**
	 * 바이트 문자열 안에 한글 문자(음절, 자모)가 포함되었는지 검증
	 * 
	 * @param origin	검사하고자하는 바이트 문자열
	 * @return 한글 포함(true), 미포함(false)
	 */
	public boolean containsHangul(byte[] origin) {
		// Decodes as EUC-KR so that Korean byte pairs map back to Hangul chars before the block
		// check.
		return containsHangul(new String(origin, Charset.forName("euc-kr")));
	}
	
	public byte[] decrypt(byte[] enc) throws CryptoException {
		byte[] dec = null;
		try {
			// Every exception in this try, including these checks, is rewrapped by the catches
			// below, so callers see code 1005.
			if( sessionKey == null ) {
				throw new CryptoException(1005, "session key is null");
			}
			if( sessionIv == null ) {
				throw new CryptoException(1005, "session iv is null");
			}
			if( enc == null ) {
				throw new CryptoException(1005, "input data is null");
			}
			
			cipher.configure("SEED", "CBC", "PKCS5Padding", sessionKey, sessionIv);
			dec = cipher.decrypt(enc);
			
		} catch (CryptoException e) {
			throw new CryptoException(1005, "decipherEx CryptoException:" + e.toString());
		} catch (Exception e) {
			throw new CryptoException(1005, "decipherEx Exception:" + e.toString());
		}
		return dec;
	}
	
	/**
	 * Mirrors decrypt, with code 1004 for every failure.
	 */
	public byte[] encrypt(byte[] org) throws CryptoException {
		byte[] enc = null;
		try {
			if( sessionKey == null ) {
				throw new CryptoException(1004, "session key is null");
			}
			if( sessionIv == null ) {
				throw new CryptoException(1004, "session iv is null");
			}
			if( org == null ) {
				throw new CryptoException(1004, "input data is null");
			}
			
			cipher.configure("SEED", "CBC", "PKCS5Padding", sessionKey, sessionIv);
			enc = cipher.encrypt(org);
		
		} catch (CryptoException e) {
			throw new CryptoException(1004, "encipherEx CryptoException:" + e.toString());
		} catch (Exception e) {
			throw new CryptoException(1004, "encipherEx Exception:" + e.toString());
		}
		return enc;
	}
	
	public void initData (String host, int port, String vid) throws CryptoException {
		RegistMessage rm = new RegistMessage();
		ClientSocket cs = new ClientSocket();
				
    	try {	 
    		// The order is fixed: send a certificate request, build the registration message from
    		// the reply and vid, send it, then read the nonces from rm.
    		cs.connect(host, port);
    		byte[] message = rm.makeCertRequest();
    		
    		byte[] returnMessage = cs.send(message);
    		message = rm.parseCertAndRegistKey(returnMessage, vid);
    		returnMessage = cs.send(message);
    		// Stored before verification because decrypt below reads these fields.
    		sessionKey = rm.getSessionNonce();
    		sessionIv = rm.getRegistNonce();
    		
    		// 수신된 값을 세션 키로 복호화하여 vid와 일치하는지 확인한다
    		returnMessage = rm.parseRegistKey(returnMessage);
    		byte[] dec = decrypt(returnMessage);
    	  
    		if(dec == null){
				throw(new CryptoException(2, "수신된 키 정보 복호화 실패"));
    	    } else {
				String dec_str = new String(dec);
    			// A mismatch throws code 2, but the catch below rewraps it as code 1.
    			if(!dec_str.equals(vid)) {
    				throw(new CryptoException(2, "수신된 키가 송신된 정보와 일치하지 않습니다."));
    			}
    		}
    		
		} catch (Exception e) {
			// Clears both values so that encrypt and decrypt refuse to run after a failed
			// registration.
			sessionKey = null;
			sessionIv = null;
			throw new CryptoException(1, e.toString());
		} finally {
			try {
				// Runs on both success and failure; errors from close are swallowed so they don't
				// replace the result or the original exception.
				cs.close();
			} catch (Exception e) {
				//ignore
			}
		}
	}
}
