/*
 * Fallback for tags with no dedicated class. Primitive content is kept as raw bytes, constructed
 * content is handled by Constructed, and getValue returns whichever applies.
 */
package com.normerio.hsjpki.pki.asn1;

import com.normerio.hsjpki.pki.util.ArrayUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class UNKNOWN extends Constructed {

  private byte[] rawBytes;


  public UNKNOWN() {
    type = ASN1Type.UNKNOWN;
  }


  @Override
  public void decodeContent(InputStream in, int length) throws IOException {
    // Reads exactly length bytes and interprets none of them.
    rawBytes = new byte[length];
    ArrayUtils.readFully(rawBytes, in);
  }


  @Override
  public void encodeContent(OutputStream out) {
    //NO_OP
  }


  @Override
  public void setValue(Object value) {
    this.rawBytes = ((byte[]) value);
  }


  @Override
  public Object getValue() {

    // Constructed form returns the component view from Constructed; primitive form returns the raw
    // bytes.
    return constructed ? super.getValue() : rawBytes;
  }


  @Override
  public String toString() {
    StringBuffer buffer = new StringBuffer();
    if (constructed) {
      // Shows the tag number, plus the component count for constructed data.
      buffer.append("[" + type.tag + "] " + count + " 개의 구성요소");
    } else {
      buffer.append("[" + type.tag + "]");
    }
    return buffer.toString();
  }
}
