/*
 * String type stored as two bytes per char, high byte first; decoding and encoding use the same
 * layout, so values round-trip.
 */
package com.normerio.hsjpki.pki.asn1;

import com.normerio.hsjpki.pki.util.ArrayUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class UNIString extends ASN1 {

  private String value;


  protected UNIString() {
    type = ASN1Type.UNI_STRING;
  }


  public UNIString(String value) {
    this();
    this.value = value;
  }


  @Override
  protected void decodeContent(InputStream in, int length) throws IOException {
    byte[] b = new byte[length];
    StringBuffer sb = new StringBuffer();
    ArrayUtils.readFully(b, in);
    // Each byte pair becomes one char; bytes 0x00 0x41 give 'A'. The content length is expected to
    // be even.
    for (int i = 0; i < length; i += 2) {
      char c = (char) ((b[i] & 255) << 8 | b[(i + 1)] & 0xFF);
      sb.append(c);
    }
    value = sb.toString();
  }


  @Override
  protected void encodeContent(OutputStream out) throws IOException {
    char[] c = value.toCharArray();
    byte[] b = new byte[c.length * 2];
    for (int i = 0; i < c.length; i++) {
      // '\b' is char 8, so this is a shift by 8 that takes the high byte; 'A' (0x0041) writes 0x00
      // then 0x41. Characters outside the 16-bit range are already two surrogate chars and are
      // written as four bytes.
      b[(i * 2)] = ((byte) (c[i] >> '\b' & 0xFF));
      b[(i * 2 + 1)] = ((byte) (c[i] & 0xFF));
    }
    out.write(b);
  }


  @Override
  public void setValue(Object value) {
    this.value = ((String) value);
  }


  @Override
  public Object getValue() {
    return value;
  }


  @Override
  public String toString() {
    return super.toString() + "\"" + value + "\"";
  }
}
