package com.normerio.hsjpki.common.util;

import java.math.BigInteger;

public final class ByteArrays {
	private ByteArrays() {
		
	}
	/**
	 * Utility method for setting all bytes in the passed in param to value.
	 * @param buf
	 * @param value
	 */
	public static void fillBytes(byte[] buf, byte value) {
		for (int i = 0; i < buf.length; i++) {
			buf[i] = value;
		}
	}

	/**
	 * Utility method for setting all longs in the passed in param to value.
	 * @param buf
	 * @param value
	 */
	public static void fillLongs(long[] buf, long value) {
		for (int i = 0; i < buf.length; i++) {
			buf[i] = value;
		}
	}

	/**
	 * Utility method for setting all shorts in the passed in param to value.
	 * @param buf
	 * @param value
	 */
	public static void fillShorts(short[] buf, short value) {
		for (int i = 0; i < buf.length; i++) {
			buf[i] = value;
		}
	}

	/**
	 * Utility method for testing equality of two byte arrays.
	 * @param a
	 * @param b
	 */
	public static boolean arraysEqual(byte[] a, byte[] b) {
		// The same reference, including both null, counts as equal. A single null argument fails
		// on length.
		if(a == b) {
			return true;
		}
		
		if(a.length != b.length) {
			return false;
		}
		for(int i = 0; i != a.length; i++) {
			if(a[i] != b[i]) {
				return false;
			}
		}
		return true;
	}
	
	
	/**
	 * Creates a new byte array with only the unsigned bytes in it. (Strips off the leading 0 if present.)
	 * 
	 * @param in must be a non-negative BigInteger
	 */
	public static byte[] toUnsignedBytes(BigInteger in) {
		byte[] b = in.toByteArray();
		// Strip a leading zero sign byte
		if (b.length > 1 && b[0] == 0 && b[1] >= Byte.MIN_VALUE) {
			byte[] b2 = new byte[b.length - 1];
			System.arraycopy(b, 1, b2, 0, b.length - 1);
			return b2;
		} else
			return b;
	}
	
	/**
	 * Similar to the java.lang.System.arraycopy() method, but this one starts at index 0
	 * and returns you the new copy.
	 * @param data Byte array to copy from.
	 * @return New byte array containing the data.
	 */
	public static byte[] copyBytes(byte[] data) {
		// Returns a separate array, so later writes to either side do not affect the other.
		byte[] retVal = new byte[data.length];
		System.arraycopy(data, 0, retVal, 0, data.length);
		return retVal;
	}
	/**
	 * Computes a simple checksum for the given byte array.
	 * 
	 * @param data
	 */
	public static int checksum(byte[] data) {
		int checksum = 0;
		for (int i = 0; i != data.length; i++) {
			// Shifts by bits, not bytes: 0 to 3 by position. For example, {1, 1} gives 1 ^ (1 <<
			// 1) = 3.
			checksum ^= ((data[i] & 0xff) << (i % 4));
		}
		return checksum;
	}
}
