/*
 * PrintableString whose content bytes convert to and from a Java String with the platform default
 * charset. A null value is written as a single zero byte, and that one byte is read back as null.
 */
package com.normerio.hsjpki.pki.asn1;

import com.normerio.hsjpki.pki.util.ArrayUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class PrintableString extends ASN1 {

  private String value;


  /**
   * Sets only the type tag; value stays null until decodeContent or setValue.
   */
  protected PrintableString() {
    type = ASN1Type.PRINTABLE_STRING;
  }


  public PrintableString(String value) {
    this();
    this.value = value;
  }


  @Override
  protected void decodeContent(InputStream in, int length) throws IOException {
    byte[] buffer = new byte[length];
    ArrayUtils.readFully(buffer, in);
    // a single zero byte stands for a null value
    if (length == 1 && buffer[0] == 0) {
      value = null;
    } else {
      // An empty string encodes as zero content bytes and decodes back as "", not null.
      value = new String(buffer);
    }
  }


  @Override
  protected void encodeContent(OutputStream out) throws IOException {
    if (value == null) {
      out.write(0);
    } else {
      out.write(value.getBytes());
    }
  }


  @Override
  public void setValue(Object value) {
    // A non-String argument throws ClassCastException.
    this.value = (String) value;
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
