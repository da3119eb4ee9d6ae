package com.normerio.hsjpki.pki.asn1;

import java.io.ByteArrayOutputStream;

/**
 * Reversing Byte Array Output stream 반전 바이트 배열에 대한 아웃풋 스트림
 */
public class DEREncodeOutputStream extends ByteArrayOutputStream {
	/**
	 * Every write stores its bytes reversed, and toByteArray reverses the whole buffer. So the
	 * last block written comes out first while each block keeps its own order. Encoders therefore
	 * write content, then length, then tag.
	 */
	public DEREncodeOutputStream(int size) {
		super(size);
	}

	/**
	 * 배열을 카피
	 * 
	 * @param src
	 *            source byte array
	 * @param src_pos
	 *            source starting position
	 * @param dst
	 *            destination byte array
	 * @param dst_pos
	 *            destination starting position
	 * @param size
	 *            number of bytes to copy
	 */
	private void copyBytes(byte[] src, int src_pos, byte[] dst, int dst_pos,
			int size) {
		for (int i = 0; i < size; i++) {
			dst[dst_pos + i] = src[src_pos + i];
		}
	}

	private byte[] reverse(byte[] c) {
		int i, j;
		byte temp;

		for (i = 0, j = c.length - 1; i < j; i++, j--) {
			temp = c[i];
			c[i] = c[j];
			c[j] = temp;
		}
		return c;
	}

	/**
	 * Reverses the byte array
	 */
	@Override
	public synchronized byte[] toByteArray() {
		// Reverses a fresh copy, so repeated calls give the same result.
		return reverse(super.toByteArray());
	}

	/**
	 * Writes the specified byte to this byte array output stream.
	 * 
	 * @param b
	 *            the byte to be written.
	 */
	@Override
	public void write(int b) {
		// A single byte needs no reversal.
		super.write(b);
	}

	/**
	 * Writes the complete contents of the specified byte array to this byte
	 * array output stream.
	 * 
	 * @param c
	 *            the data.
	 */
	@Override
	public void write(byte c[]) {
		// Cloned so the caller's array is not reversed in place.
		c = (byte[]) c.clone();
		super.write(reverse(c), 0, c.length);
	}

	/**
	 * Writes len bytes from the specified byte array starting at offset off to
	 * this byte array output stream.
	 * 
	 * @param b
	 *            the data.
	 * @param off
	 *            the start offset in the data.
	 * @param len
	 *            the number of bytes to write.
	 */
	@Override
	public void write(byte b[], int off, int len) {
		// Copied into a new array so the caller's bytes stay unchanged.
		byte[] c = new byte[len];

		copyBytes(b, off, c, 0, len);

		super.write(reverse(c), 0, c.length);
	}
}
