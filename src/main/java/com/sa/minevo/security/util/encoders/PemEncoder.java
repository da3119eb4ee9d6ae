/*
 * Converts certificates between raw bytes and a single-line text form where a standard Base64 body
 * sits between BEGIN and END CERTIFICATE markers joined by '|' characters. The static methods use
 * Base64 directly, not the changed alphabet an instance sets up.
 */
package com.sa.minevo.security.util.encoders;

import com.minevo.app.security.CryptoException;

public class PemEncoder extends Base64Encoder {

	public PemEncoder() {

		// Replaces the last two alphabet symbols and the padding character;
		// initialiseDecodingTable runs after these changes.
		encodingTable[encodingTable.length - 2] = '-';
		encodingTable[encodingTable.length - 1] = '_';
		padding = '.';
		initialiseDecodingTable();
	}
	
	//pemBlob : PEM text; returns the decoded certificate bytes
	public static byte[] decode(String pemBlob) throws CryptoException {
		
	    if(pemBlob == null) {
	    	throw new CryptoException(1, "invalid parameter pemData: pemData is null");
	    }

	    //extract the base64 body between the markers
		String beginstring = "-----BEGIN CERTIFICATE-----|";
		int start = pemBlob.indexOf(beginstring);
		String endstring = "|-----END CERTIFICATE-----";
		int end = pemBlob.indexOf(endstring);
		if((start==-1) || (end==-1)) {
			throw new CryptoException(1, "invalid pem format");
		}
		
		// Advances past the start marker so the body is everything up to the end marker. For
		// example, "-----BEGIN CERTIFICATE-----|QUJD|-----END CERTIFICATE-----" gives "QUJD",
		// which is trimmed and then Base64-decoded.
		start += beginstring.length();
		String b64 = pemBlob.substring(start,end);
		String b642 = b64.trim();
		return Base64.decode(b642);
	}

	public static String encode(byte[] binCert) {

		String b64 = Base64.toBase64String(binCert);
		String pem = "-----BEGIN CERTIFICATE-----|";
		pem += b64;
		pem += "|-----END CERTIFICATE-----";
		return pem;
		
	}

}
