/*
 * Reads and writes the ASN.1 NULL element: decoding checks that the length is zero, and encoding
 * writes no content bytes.
 */
package com.normerio.hsjpki.pki.asn1;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * ASN.1 NULL: no content, and its value is always null.
 */
public class NULL extends ASN1 {

  public NULL() {
    type = ASN1Type.NULL;
  }


  @Override
  protected void decodeContent(InputStream in, int length) throws ASN1Exception, IOException {
    // Any nonzero length is malformed, so no content bytes are read.
    if (length != 0)
      throw new ASN1Exception("NULL의 길이가 0이 아닙니다: " + length);
  }


  @Override
  protected void encodeContent(OutputStream out) {
  }


  /**
   * Any value passed in is ignored, so getValue stays null whatever is set.
   */
  @Override
  public void setValue(Object value) {
  }


  @Override
  public Object getValue() {
    return null;
  }


  @Override
  public String toString() {
    return super.toString() + "NULL";
  }
}
