package com.normerio.hsjpki.pki.asn1;

import java.io.IOException;
import java.io.InputStream;
import java.io.PushbackInputStream;

/**
 * Input for DER decoding: counts the bytes consumed, so that a parent element can add up its
 * children's sizes, and lets one byte be pushed back after an end-of-contents check.
 */
public class DERDecodeInputStream extends InputStream {
  private PushbackInputStream in;
  private int position;

  public DERDecodeInputStream(InputStream in) {
    this.in = new PushbackInputStream(in, 1);
  }

  /**
   * Bytes consumed so far, less those pushed back.
   */
  public int position() {
    return position;
  }

  public void unread(int b) throws IOException {
    in.unread(b);
    position--;
  }

  @Override
  public int read() throws IOException {
    int b = in.read();
    if (b >= 0)
      position++;
    return b;
  }

  @Override
  public int read(byte[] buf, int off, int len) throws IOException {
    int n = in.read(buf, off, len);
    if (n > 0)
      position += n;
    return n;
  }

  @Override
  public int available() throws IOException {
    return in.available();
  }

  @Override
  public void close() throws IOException {
    in.close();
  }
}
