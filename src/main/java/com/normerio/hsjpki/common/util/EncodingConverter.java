/*
 * Re-decodes text whose bytes were read as ISO-8859-1 as EUC-KR, returning the input unchanged if
 * either charset is unsupported.
 */
package com.normerio.hsjpki.common.util;

import java.io.UnsupportedEncodingException;

public class EncodingConverter
{
  public static String reencodeEucKr(String str)
  {
    String returnValue = str;
    try {
      returnValue = new String(str.getBytes("8859_1"), "EUC-KR");
    }
    catch (UnsupportedEncodingException e)
    {
    }
    return returnValue;
  }
}
