/*
 * Wraps an IA5String node whose content bytes are the string text. The String is decoded and
 * encoded with the platform default charset, and toString shows the value in quotes.
 */
package com.normerio.hsjpki.pki.asn1;

import com.normerio.hsjpki.pki.util.ArrayUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class IA5String extends ASN1 {
	private String value;

	protected IA5String() {
		type = ASN1Type.IA5_STRING;
	}

	public IA5String(String value) {
		this();
		this.value = value;
	}

	@Override
	protected void decodeContent(InputStream is, int size) throws IOException {
		// The buffer is sized to the content length given by the caller, so exactly that many
		// bytes are consumed.
		byte buffer[] = new byte[size];
		ArrayUtils.readFully(buffer, is);
		value = new String(buffer);
	}

	@Override
	protected void encodeContent(OutputStream os) throws IOException {
		// getBytes uses the default charset, which mirrors new String(buffer) in decodeContent.
		os.write(value.getBytes());
	}

	@Override
	public void setValue(Object value) {
		this.value = (String)value;
	}

	@Override
	public Object getValue() {
		return value;
	}

	@Override
	public String toString() {
		return super.toString() + "\"" + value + "\"";
	}
}
