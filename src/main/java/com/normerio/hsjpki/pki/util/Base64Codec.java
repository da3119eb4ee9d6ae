package com.normerio.hsjpki.pki.util;

/**
 * Base64 without line breaks.
 */
public class Base64Codec
	{
    public static byte[] encode(byte data[])
        {
        return ArrayUtils2.encodeBase64(data);
        }

    public static byte[] decode(byte data[])
        throws Base64Exception
        {
        return ArrayUtils2.decodeBase64(data);
        }
	}
