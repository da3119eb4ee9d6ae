/*
 * Wraps an INTEGER node backed by a BigInteger. Its content is big-endian two's complement, which
 * is the format that new BigInteger(byte[]) reads and toByteArray writes.
 */
package com.normerio.hsjpki.pki.asn1;

import com.normerio.hsjpki.pki.util.ArrayUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;

public class INTEGER extends ASN1 {
	private BigInteger value;

	protected INTEGER() {
		type = ASN1Type.INTEGER;
	}

	public INTEGER(int value) {
		this();
		// The int constructor widens through BigInteger.valueOf, so any int value is kept exactly.
		this.value = BigInteger.valueOf(value);
	}

	public INTEGER(BigInteger value) {
		this();
		this.value = value;
	}

	@Override
	protected void decodeContent(InputStream is, int size) throws IOException {
		byte buffer[] = new byte[size];
		ArrayUtils.readFully(buffer, is);
		// Zero-length content makes new BigInteger throw NumberFormatException, and a leading 0xFF
		// byte gives a negative value.
		value = new BigInteger(buffer);
	}

	@Override
	protected void encodeContent(OutputStream os) throws IOException {
		// toByteArray writes the minimal form with a sign bit, so 255 becomes 00 FF and -1 becomes
		// FF.
		os.write(value.toByteArray());
	}

	@Override
	public void setValue(Object value) {
		this.value = (BigInteger)value;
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
