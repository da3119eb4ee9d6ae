/*
 * TeleTex string type whose content is converted between bytes and a Java String with the platform
 * default charset. Characters are not checked against any alphabet.
 */
package com.normerio.hsjpki.pki.asn1;

import com.normerio.hsjpki.pki.util.ArrayUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

// TeleTex 스트링

public class T61String extends ASN1 {

  private String value;


  protected T61String() {
    type = ASN1Type.T61_STRING;
  }


  public T61String(String value) {
    this();
    this.value = value;
  }


  @Override
  protected void decodeContent(InputStream in, int length) throws IOException {
    byte[] buffer = new byte[length];
    ArrayUtils.readFully(buffer, in);
    value = new String(buffer);
  }


  @Override
  protected void encodeContent(OutputStream out) throws IOException {
    // Unlike PrintableString there is no null marker, so value must be set before encoding.
    out.write(this.value.getBytes());
  }


  @Override
  public void setValue(Object value) {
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
