/*
 * UTF8String that always encodes with UTF-8. When decoding, it uses UTF-8 if a multi-byte lead
 * byte is present and the platform default charset otherwise.
 */
package com.normerio.hsjpki.pki.asn1;

import com.normerio.hsjpki.pki.util.ArrayUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

// UTF-8 스트링
public class UTF8String extends ASN1 {

  private String value;
  /**
   * Once true, it stays true for later decodeContent calls on the same object.
   */
  private boolean utf8Detected = false;


  protected UTF8String() {
    type = ASN1Type.UTF8_STRING;
  }


  public UTF8String(String value) {
    this();
    this.value = value;
  }


  @Override
  protected void decodeContent(InputStream in, int length) throws IOException {
    byte[] buffer = new byte[length];
    ArrayUtils.readFully(buffer, in);
    // a lead byte of a multi-byte UTF-8 sequence marks the content as UTF-8
    for (int i = 0; (!utf8Detected) && (i < length); i++) {
      // Bytes 0xC0 to 0xFF match, so 0xEA switches to UTF-8. Continuation bytes 0x80 to 0xBF and
      // pure ASCII never match.
      utf8Detected = (buffer[i] & 0xC0) == 0xC0;
    }
    if (utf8Detected) {
      this.value = new String(buffer, "UTF8");
    } else {
      this.value = new String(buffer);
    }
  }


  @Override
  protected void encodeContent(OutputStream out) throws IOException {
    // Always UTF-8 on output, even when the value was decoded with the default charset.
    out.write(value.getBytes("UTF8"));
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
