package com.sa.minevo.security.util.encoders;

/**
 * Static Base64 helpers; decoding skips white space.
 */
public class Base64 {

	public static String toBase64String(byte[] data) {
		return org.bouncycastle.util.encoders.Base64.toBase64String(data);
	}

	public static byte[] decode(String data) {
		return org.bouncycastle.util.encoders.Base64.decode(data);
	}
}
