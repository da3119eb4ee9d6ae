package com.normerio.hsjpki.pki.util;

/**
 * Unchecked failure inside the library, where a checked cause can't be passed on.
 */
public class CryptoRuntimeException extends RuntimeException
	{
    public CryptoRuntimeException(String s)
        {
        super(s);
        }

    public CryptoRuntimeException(Throwable throwable)
        {
        super(throwable);
        }

    public CryptoRuntimeException(String s, Throwable throwable)
        {
        super(s, throwable);
        }
	}
