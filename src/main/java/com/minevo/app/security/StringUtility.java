package com.minevo.app.security;

import com.normerio.hsjpki.common.util.ByteArray;
import com.normerio.hsjpki.pki.util.ArrayUtils;
import com.normerio.hsjpki.wrapper.LibraryInit;
import com.normerio.hsjpki.wrapper.PkiUtil;

import java.security.SecureRandom;
import java.util.Random;

public class StringUtility {
	
	/**
	 * 바이트 배열을 헥사 코드 문자열로 변환한다.
	 * @param bin 대상이 되는 바이트 배열
	 * @return 헥사 코드 문자열
	 */
  	public static String bin2str (byte[] bin) {		
		return new ByteArray (bin).hexEncode().toString ();		
  	}
  	
  	/**
  	 * Base 64 인코딩된 문자열을 바이트 배열로 디코딩한다.
  	 * @param s Base 64 문자열
  	 * @return 바이트 배열
  	 * @throws Exception
  	 */
	public static byte[] decodeB64 (String s) throws Exception {
		byte[] raw = null;
		byte[] src = s.getBytes();
		
		try {
			if (!PkiUtil.isBase64 (src)) {
				throw new Exception ();
			}
			raw = ArrayUtils.decodeBase64 (src);
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
		
		return raw;
	}
	
	/**
	 * 바이트 배열을 Base 64로 인코딩한다.
	 * @param raw 바이트 배열
	 * @return Base 64 문자열
	 */
	public static String encodeB64 (byte[] raw) {
		String encoded;
		
		if (ArrayUtils.encodeBase64 (raw) == null) {
			encoded = "";
		} else {
			encoded = new String (ArrayUtils.encodeBase64 (raw));
		}
		return encoded;
	}
	
	/* Random 함수 */
	public static String genRandom(int len) {
		Random random = new SecureRandom();
		StringBuffer r_buffer = new StringBuffer();
		
		while ( true ) 
		{
			int x = random.nextInt();
			
			if(x != 0) 
			{
				if(x <0) x *= -1;
				r_buffer.append( x % 10 );
				if( r_buffer.toString().length() ==len ) break;
			}
		}
		return r_buffer.toString();
	}
	
	public static String hashBin2Str(int algType, byte[] data) throws Exception {
		byte[] digest = null;
		
		if (algType == 1) {
			digest = PkiUtil.encryptWithCert("MD5", data);
		} else if (algType == 2) {
			digest = PkiUtil.encryptWithCert("SHA1", data);
		} else if (algType == 3) {
			digest = PkiUtil.encryptWithCert("SHA256", data);
		} else {
			throw new Exception();
		}
		return bin2str(digest);
	}
	
	public static void init() {
		LibraryInit.initialize("");
	}
}
