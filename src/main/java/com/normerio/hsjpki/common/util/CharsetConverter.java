/*
 * Re-decodes strings between KSC5601, ISO-8859-1 and the platform default charset by encoding to
 * bytes in one charset and decoding them in another. Each method returns null for null input and
 * an empty string if a charset is unsupported.
 */
package com.normerio.hsjpki.common.util;

import java.io.UnsupportedEncodingException;

public class CharsetConverter
{
	public static String kscToLatin1(String str) 
	{
		String result = "";
		
		if(str == null)
			result = null;
		else 
		{
			try 
			{
				// Each KSC5601 byte becomes one Latin-1 char, so latin1ToKsc can recover the same
				// bytes and decode them back to the original text.
				result = new String(str.getBytes("KSC5601"), "8859_1");
			}
			catch(UnsupportedEncodingException e){}
		}
		return result;
	}
	
	public String defaultToKsc(String str) 
	{
		String result = "";
		
		if(str == null)
			result = null;
		else 
			try 
			{
				result = new String(str.getBytes(), "KSC5601");
			}
			catch(UnsupportedEncodingException e){}
		return result;
	}
	
	public String latin1ToKsc(String str) 
	{
		String result = "";
		
		if(str == null)
			result = null; 
		else 
			try 
			{
				result = new String(str.getBytes("8859_1"), "KSC5601");
			}
			catch(UnsupportedEncodingException e){}
		return result;
	}
}
