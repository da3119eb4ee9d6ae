package com.normerio.hsjpki.pki.util;

/**
 * Copying, comparing, xor-ing and wiping of arrays.
 */
public class ArrayUtils
	{
    public static void copyBytes(byte src[], int srcPos, byte dst[], int dstPos, int len)
        {
        System.arraycopy(src, srcPos, dst, dstPos, len);
        }

    public static void copyInts(int src[], int srcPos, int dst[], int dstPos, int len)
        {
        System.arraycopy(src, srcPos, dst, dstPos, len);
        }

    /**
     * Overwrites the whole array with zeros; null is ignored.
     */
    public static void clear(byte data[])
        {
        if(data != null)
            java.util.Arrays.fill(data, (byte)0);
        }

    /**
     * out[outPos + i] = a[aPos + i] ^ b[bPos + i] for i below len. out may be a or b.
     */
    public static void xor(byte a[], int aPos, byte b[], int bPos, byte out[], int outPos, int len)
        {
        for(int i = 0; i < len; i++)
            out[outPos + i] = (byte)(a[aPos + i] ^ b[bPos + i]);
        }

    /**
     * Xors the first out.length bytes of a and b into out.
     */
    public static void xor(byte a[], byte b[], byte out[])
        {
        xor(a, 0, b, 0, out, 0, out.length);
        }

    /**
     * Same length and content; two nulls are equal.
     */
    public static boolean areEqual(byte a[], byte b[])
        {
        return java.util.Arrays.equals(a, b);
        }

    /**
     * Big-endian: every 4 bytes from src[srcPos] make one int of dst, count ints in all.
     */
    public static void bytesToInts(byte src[], int srcPos, int dst[], int dstPos, int count)
        {
        for(int i = 0; i < count; i++)
            {
            int k = srcPos + i * 4;
            dst[dstPos + i] = (src[k] & 0xff) << 24 | (src[k + 1] & 0xff) << 16 | (src[k + 2] & 0xff) << 8 | src[k + 3] & 0xff;
            }
        }
	}
