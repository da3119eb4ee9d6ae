/*
 * UTCTime whose value is kept as the raw time text. Bytes are read and written with the platform
 * default charset and never parsed or checked, so callers must supply and interpret the format.
 */
package com.normerio.hsjpki.pki.asn1;

import com.normerio.hsjpki.pki.util.ArrayUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class UTCTime extends ASN1 {

  /**
   * Package-private, so other classes in this package can read the text directly.
   */
  String value;


  protected UTCTime() {
    type = ASN1Type.UTC_TIME;
  }


  public UTCTime(String value) {
    this();
    this.value = value;
  }


  @Override
  protected void decodeContent(InputStream in, int length) throws IOException {
    byte[] b = new byte[length];
    ArrayUtils.readFully(b, in);
    value = new String(b);
  }


  @Override
  protected void encodeContent(OutputStream out) throws IOException {
    out.write(value.getBytes());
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
    // Unlike the string types, the value is printed without quotes.
    return super.toString() + value;
  }
}
