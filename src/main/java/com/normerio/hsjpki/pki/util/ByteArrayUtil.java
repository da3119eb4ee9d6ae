package com.normerio.hsjpki.pki.util;

public class ByteArrayUtil
	{
    public static boolean isEqual(byte a[], byte b[])
        {
        return ArrayUtils.areEqual(a, b);
        }
	}
