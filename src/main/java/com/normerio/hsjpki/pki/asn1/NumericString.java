package com.normerio.hsjpki.pki.asn1;

import com.normerio.hsjpki.pki.util.ArrayUtils2;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class NumericString extends ASN1 {

  private String value;


  protected NumericString() {
    type = ASN1Type.NUMERIC_STRING;
  }


  @Override
  protected void decodeContent(InputStream in, int length) throws IOException {
    byte[] buffer = new byte[length];
    ArrayUtils2.readFully(buffer, in);
    // a single zero byte stands for a null value
    if (length == 1 && buffer[0] == 0) {
      value = null;
    } else {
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
