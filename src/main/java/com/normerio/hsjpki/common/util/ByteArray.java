/*
 * Holds a byte array that the set methods replace wholesale and the append methods grow by
 * allocating a new, longer array each time. Input arrays are copied on the way in, but getBytes
 * returns the internal array itself, so callers can change the buffer through it. Besides raw
 * bytes it converts to and from Strings, chars (one byte per char), Base64Encoder text and a
 * lowercase hex form. Several setters leave the internal array null on empty or out-of-range
 * input, and length() and toString() treat that null as empty.
 */
package com.normerio.hsjpki.common.util;

/**
 * <p>바이트 배열을 담아 다루는 버퍼 클래스</p>
 * 
 */
public final class ByteArray {
	private byte[] bytes                           = null;
	private int cursor                             = 0;

	public ByteArray (String s) {
		// String.getBytes() encodes with the platform default charset.
		this.setBytes(s.getBytes());
	}

	/**
	 * Always returns 0. A null or zero-length argument leaves bytes null rather than an empty
	 * array.
	 */
	public int setBytes (byte[] b){
		if (bytes != null)
			bytes = null;
			if (b != null && b.length > 0) {
				bytes = new byte[b.length];
				System.arraycopy(b, 0, bytes, 0, b.length);
			}
			return (0);
	}

	public ByteArray (byte[] b) {
		if (bytes != null)
			bytes = null;
		if (b != null) {
			bytes = new byte[b.length];
			System.arraycopy(b, 0, bytes, 0, b.length);
		}
	}

	public ByteArray (ByteArray b) {
		if (bytes != null)
			bytes = null;
		// An empty source leaves bytes null, and a null source throws inside b.length().
		if (b.length() != 0) {
			bytes = new byte[b.length()];
			System.arraycopy(b.getBytes(), 0, bytes, 0, b.length());
		}
	}

	/**
	 * Each char is narrowed to its low 8 bits, so only chars up to 0xFF keep their value.
	 */
	public ByteArray (char[] chars) {
		if (bytes != null)
			bytes = null;
		if (chars != null) {
			bytes = new byte[chars.length];
			for (int i=0 ; i<chars.length ; i++)
				bytes[i] = (byte)chars[i];
		}
	}

	public ByteArray() {
		bytes = new byte[0];
	}

	/**
	 * Unlike setBytes with empty input, this leaves a zero-length array, not null.
	 */
	public void clear() {
		if (bytes != null)
			bytes = null;
		bytes = new byte[0];
	}

	public byte[] getBytes() {
		return(bytes == null ? null : bytes);
	}

	public int setFromInt (int intValue) {
		return(setFromString(Integer.toString(intValue)));
	}

	public void setFromBuffer(ByteArray b) {
		// The other buffer's text form is run through Base64Encoder.decode, and that result
		// becomes the new content.
		byte r[] = Base64Encoder.decode(b.toString());
		setBytes(r);
	}

	public int setFromObject (Object o) {
		return(setBytes((byte[])o));
	}

	public int setFromString (String s) {
		return(setBytes(s.getBytes()));
	}

	public void setFromText (String s) {
		byte r[] = Base64Encoder.decode(s);
		setBytes(r);
	}

	public int resetFromChars (char chars[]) {
		// Clearing first means the result holds only the narrowed chars, even if chars is empty.
		clear();
		appendChars(chars);
		return (0);
	}

	/**
	 * Keeps the tail from offset onward; for a 5-byte s and offset 2 it copies 3 bytes. An offset
	 * at or past the end leaves bytes null.
	 */
	public int setBytesFromOffset (byte s[], int offset) {
		if (bytes != null)
			bytes = null;
		if (s.length > 0 && (s.length - offset) > 0) {
			bytes = new byte[(s.length - offset)];
			System.arraycopy(s, offset, bytes, 0, (s.length - offset));
		}
		return (0);
	}

	/**
	 * The range must fit inside s, or bytes is left null with no error. For a 10-byte s and offset
	 * 4, len 6 copies indices 4..9, while len 7 leaves null.
	 */
	public int setBytesRange (byte s[], int offset, int len) {
		if (bytes != null)
			bytes = null;
		if (s.length > 0 && (s.length - offset) > 0 && (s.length - offset) >= len) {
			bytes = new byte[len];
			System.arraycopy(s, offset, bytes, 0, len);
		}
		return (0);
	}

	public int assignBytes (ByteArray s) {
		return(setBytes(s.getBytes()));
	}

	/**
	 * Each byte is sign-extended, so bytes above 0x7F become chars 0xFF80..0xFFFF.
	 */
	public char[] toCharArray () {
		char[] chars = new char[bytes.length];
		for (int i=0 ; i<bytes.length ; i++)
			chars[i] = (char)bytes[i];
		return(chars);
	}

	@Override
	public String toString() {
		return(bytes == null ? new String() : new String(bytes));
	}

	public String toHexString() {
		// Goes through Base64Encoder.encode, not hexEncode.
		return(Base64Encoder.encode(bytes));
	}

	public int length() {
		return(bytes == null ? 0 : bytes.length);
	}

	public void appendBuffer (ByteArray buffer) {
		if (buffer.length() > 0)
			appendBytes(buffer.getBytes());
	}

	public void appendString (String s) {
		if (s.length() > 0)
			appendBytes(s.getBytes());
	}

	public void appendChars (char[] chars) {
		if (chars.length > 0)
			appendBuffer(new ByteArray(chars));
	}

	public void appendBytes (byte[] b) {
		if (b.length > 0) {
			// A null buffer is treated as empty. Each call allocates a new array of the combined length.
			if (bytes == null)
				bytes = new byte[0];
			byte[] tmp = new byte[(bytes.length + b.length)];
			System.arraycopy(bytes, 0, tmp, 0, bytes.length);
			System.arraycopy(b, 0, tmp, bytes.length, b.length);
			if (bytes != null)
				bytes = null;
			bytes = tmp;
		}
	}

	public void replaceWithString (String value) {
		setFromString(value);
	}

	@Override
	public boolean equals (Object o) {
		boolean flag = false;
		if (this == o)
			return(true);
		else if (o instanceof ByteArray) {
			ByteArray b = (ByteArray)o;
			if (this.bytes.length == b.length()) {
				byte[] m = b.getBytes();
				flag = true;
				for (int i=0, j=0, len=this.bytes.length ; len != 0 ; len--) {
					if (this.bytes[i++] != m[j++]) {
						flag = false;
						break;
					}
				}
			}
		}
		return(flag);
	}

	/**
	 * Both arrays must be non-null.
	 */
	public static boolean equalBytes (byte[] a, byte b[]) {
		if (a.length == b.length) {
			for (int i=0 ; i<a.length ; i++) {
				if (a[i] != b[i])
					return(false);
			}
			return(true);
		}
		return(false);
	}

	public void replaceByte (byte oldValue, byte newValue) {
		int len = bytes.length;
		for (int i=0 ; i<len ; i++) {
			if (bytes[i] == oldValue)
				bytes[i] = newValue;
		}
	}

	/**
	 * Only positions from fromIndex on are changed, and both chars are narrowed to their low byte
	 * before comparing. A fromIndex at or past the end does nothing.
	 */
	public void replaceChar (char oldValue, char newValue, int fromIndex) {
		int len = bytes.length;
		if (fromIndex < len) {
			for (int i=fromIndex ; i<len ; i++) {
				if (bytes[i] == (byte)oldValue)
					bytes[i] = (byte)newValue;
			}
		}
	}

	public String decodeString (ByteArray buffer) {
		// Ignores this buffer and encodes the argument's bytes with Base64Encoder.encode.
		return(Base64Encoder.encode(buffer.getBytes()));
	}

	/**
	 * Returns a buffer twice as long, two lowercase hex digits per byte with the high nibble
	 * first. For byte 0x3c, 0x3c & 0xf0 = 0x30 indexes b to give '3', and 0x0c indexes a to give
	 * 'c'. An empty buffer gives an empty result.
	 */
	public ByteArray hexEncode () {
		cursor = 0;
		ByteArray result = new ByteArray();
		int len = length();
		if (len != 0) {
			byte[] t = new byte[len + len];
			byte[] c = bytes;
			byte[] a = new byte[(1 << 9)];
			byte[] b = new byte[(1 << 9)];
			// Every slot starts as '0', which covers index 0 of both tables.
			for (int i=0 ; i<(1<<9) ; i++) {
				a[i] = (byte)'0';
				b[i] = (byte)'0';
			}
			a[0+0x00] = (byte)'0'; a[0+0x01] = (byte)'1'; a[0+0x02] = (byte)'2'; a[0+0x03] = (byte)'3'; a[0+0x04] = (byte)'4'; a[0+0x05] = (byte)'5'; a[0+0x06] = (byte)'6'; a[0+0x07] = (byte)'7'; a[0+0x08] = (byte)'8'; a[0+0x09] = (byte)'9'; a[0+0x0a] = (byte)'a'; a[0+0x0b] = (byte)'b'; a[0+0x0c] = (byte)'c'; a[0+0x0d] = (byte)'d'; a[0+0x0e] = (byte)'e'; a[0+0x0f] = (byte)'f';
			b[(0x0+0x1 * 0x10)] = (byte)'1'; b[(0x0+0x2 * 0x10)] = (byte)'2'; b[(0x0+0x3 * 0x10)] = (byte)'3'; b[(0x0+0x4 * 0x10)] = (byte)'4'; b[(0x0+0x5 * 0x10)] = (byte)'5'; b[(0x0+0x6 * 0x10)] = (byte)'6'; b[(0x0+0x7 * 0x10)] = (byte)'7'; b[(0x0+0x8 * 0x10)] = (byte)'8'; b[(0x0+0x9 * 0x10)] = (byte)'9'; b[(0x0+0xa * 0x10)] = (byte)'a'; b[(0x0+0xb * 0x10)] = (byte)'b'; b[(0x0+0xc * 0x10)] = (byte)'c'; b[(0x0+0xd * 0x10)] = (byte)'d'; b[(0x0+0xe * 0x10)] = (byte)'e'; b[(0x0+0xf * 0x10)] = (byte)'f';

			// 상위 니블은 b, 하위 니블은 a 표에서 문자로 바꾼다
			for (int i=0, j=0 ; j<len ; j++) {
				// The & 0xf0 on the sign-extended int keeps the index in 0..0xf0, so byte 0xff
				// (-1) maps to b[0xf0] = 'f'.
				t[i++] = b[(int)c[j] & 0xf0];
				t[i++] = a[(int)c[j] & 0x0f];
			}
			result.setBytes(t);
		}
		return(result);
	}

	/**
	 * Reverses hexEncode: each pair of ASCII hex digits, in either case, becomes one byte, and an
	 * odd trailing char is ignored. Indexed by character code, b holds a digit's value times 16
	 * and a holds the value itself. Unset entries, including '0', stay 0, so "3c" gives 0x30 +
	 * 0x0c = 0x3c.
	 */
	public ByteArray hexDecode () {
		ByteArray result = new ByteArray();
		int len = length() / 2;
		if (len >= 1) {
			byte[] t = new byte[len];
			byte[] c = bytes;
			int[] a  = new int [(1 << 7)];
			int[] b  = new int [(1 << 7)];
			a[0x31] = 0x01; a[0x32] = 0x02; a[0x33] = 0x03; a[0x34] = 0x04; a[0x35] = 0x05; a[0x36] = 0x06; a[0x37] = 0x07; a[0x38] = 0x08; a[0x39] = 0x09; a[0x41] = 0x0a; a[0x42] = 0x0b; a[0x43] = 0x0c; a[0x44] = 0x0d; a[0x45] = 0x0e; a[0x46] = 0x0f; a[0x61] = 0x0a; a[0x62] = 0x0b; a[0x63] = 0x0c; a[0x64] = 0x0d; a[0x65] = 0x0e; a[0x66] = 0x0f;
			b[0x31] = (1 << 4);	b[0x32] = (1 << 5); b[0x33] = (1 << 5)+(1 << 4); b[0x34] = (1 << 6); b[0x35] = (1 << 6)+(1 << 4); b[0x36] = (1 << 6)+(1 << 5); b[0x37] = (1 << 6)+(1 << 5)+(1 << 4); b[0x38] = (1 << 7); b[0x39] = (1 << 7)+(1 << 4); b[0x41] = (1 << 7)+(1 << 5); b[0x42] = (1 << 7)+(1 << 5)+(1 << 4); b[0x43] = (1 << 7)+(1 << 6); b[0x44] = (1 << 7)+(1 << 6)+(1 << 4); b[0x45] = (1 << 7)+(1 << 6)+(1 << 5); b[0x46] = (1 << 7)+(1 << 6)+(1 << 5)+(1 << 4); b[0x61] = (1 << 7)+(1 << 5); b[0x62] = (1 << 7)+(1 << 5)+(1 << 4); b[0x63] = (1 << 7)+(1 << 6); b[0x64] = (1 << 7)+(1 << 6)+(1 << 4); b[0x65] = (1 << 7)+(1 << 6)+(1 << 5); b[0x66] = (1 << 7)+(1 << 6)+(1 << 5)+(1 << 4);
			for (int i=0, j=0 ; i<len ; i++) {
				// j advances twice per output byte, and Java evaluates the left operand first, so
				// the high digit is read before the low one.
				t[i] = (byte)(b[(int)c[j++]] + a[(int)c[j++]]);
			}
			result.setBytes(t);
		}
		return(result);
	}
}
