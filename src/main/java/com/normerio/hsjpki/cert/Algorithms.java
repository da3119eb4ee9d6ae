/*
 * String constants naming digest algorithms, ciphers, block modes, a padding scheme and
 * digest-with-RSA signature pairs, each written with a slash between the digest and RSA. Every
 * constant holds its literal name except ALIAS, which holds null, so any code that reads it as a
 * name must handle null.
 */
package com.normerio.hsjpki.cert;

public class Algorithms {
	public static final String AES = "AES";
	public static final String MD5 = "MD5";
	public static final String ECB = "ECB";
	public static final String RAW = "RAW";
	public static final String SHA256_RSA = "SHA-256/RSA";
	public static final String HAS160_RSA = "HAS160/RSA";
	public static final String MD2 = "MD2";
	public static final String SHA1_RSA = "SHA-1/RSA";
	public static final String DES = "DES";
	public static final String RC4 = "RC4";
	public static final String SHA256 = "SHA256";
	public static final String SEED = "SEED";
	public static final String SHA_RSA = "SHA/RSA";
	public static final String PKCS5_PADDING = "PKCS5Padding";
	public static final String MD5_RSA = "MD5/RSA";
	public static final String CBC = "CBC";
	public static final String HAS160 = "HAS160";
	public static final String CFB = "CFB";
	public static final String OFB = "OFB";
	public static final String RSA = "RSA";
	public static final String SHA1 = "SHA1";
	public static final String TRIPLE_DES = "3DES";
	public static final String ALIAS = null;
}
