package com.normerio.hsjpki.pki.util;

/**
 * Wipes buffers that held key material or plaintext.
 */
public class MemoryWiper
	{
    public static void wipe(byte data[])
        {
        ArrayUtils.clear(data);
        }
	}
