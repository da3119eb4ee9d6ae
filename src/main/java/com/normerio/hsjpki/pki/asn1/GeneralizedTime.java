/*
 * Wraps a GeneralizedTime node whose content is the time text itself. The content bytes are turned
 * into a String on decode, and the String is turned back into bytes on encode, both with the
 * platform default charset.
 */
package com.normerio.hsjpki.pki.asn1;

import com.normerio.hsjpki.pki.util.ArrayUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class GeneralizedTime extends ASN1 {

	private String value;

	protected GeneralizedTime() {
		type = ASN1Type.GENERALIZED_TIME;
	}

	public GeneralizedTime(String value) {
		this();
		this.value = value;
	}

	@Override
	protected void decodeContent(InputStream is, int size) throws IOException {
		// The buffer is sized to the content length given by the caller, so exactly that many
		// bytes are taken from the stream.
		byte buffer[] = new byte[size];
		ArrayUtils.readFully(buffer, is);
		value = new String(buffer);
	}

	@Override
	protected void encodeContent(OutputStream os) throws IOException {
		// getBytes uses the default charset, which matches the new String(buffer) call in
		// decodeContent.
		os.write(value.getBytes());
	}

	@Override
	public void setValue(Object value) {
		// A non-String argument fails the cast with ClassCastException.
		this.value = (String)value;
	}

	@Override
	public Object getValue() {
		return value;
	}

	@Override
	public String toString() {
		return super.toString() + value;
	}
}
