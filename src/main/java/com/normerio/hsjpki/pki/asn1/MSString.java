/*
 * Wraps a string node that stores each character in four bytes, with the character byte in the
 * last position. decodeContent keeps every fourth byte of the content, and encodeContent widens
 * each default-charset byte into a four-byte group with three leading zero bytes.
 */
package com.normerio.hsjpki.pki.asn1;

import com.normerio.hsjpki.pki.util.ArrayUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class MSString extends ASN1 {
	private String value;

	protected MSString() {
		type = ASN1Type.MS_STRING;
	}

	public MSString(String value) {
		this();
		this.value = value;
	}

	@Override
	protected void decodeContent(InputStream is, int size) throws IOException {
		byte buffer[] = new byte[size];
		ArrayUtils.readFully(buffer, is);
		// each character occupies 4 bytes; only the last byte carries the value
		byte buffer2[] = new byte[size/4];
		for (int i=0; i<size/4; i++) {
			buffer2[i] = buffer[(4*i)+3];
		}
		value = new String(buffer2);
	}

	@Override
	protected void encodeContent(OutputStream os) throws IOException {
		// A character that takes several bytes in the default charset yields one four-byte group
		// per byte.
		byte buffer[] = value.getBytes();
		byte zero[] = new byte[4];
		for (int i=0; i<buffer.length; i++) {
			ArrayUtils.clear(zero);
			// Each written group is 00 00 00 b, so "AB" is written as 00 00 00 41 00 00 00 42.
			zero[3] = buffer[i];
			os.write(zero);
		}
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
