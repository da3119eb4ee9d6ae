package com.normerio.hsjpki.pki.util;

import java.io.IOException;

/**
 * Invalid Base64 input: a character outside the alphabet, a bad length or bad padding.
 */
public class Base64Exception extends IOException
	{
    public Base64Exception(String s)
        {
        super(s);
        }
	}
