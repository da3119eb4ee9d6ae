/*
 * Holds one ASN.1 BOOLEAN value, which is read and written as a single content byte.
 */
package com.normerio.hsjpki.pki.asn1;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class BOOLEAN extends ASN1
{
  private boolean value = false;

  protected BOOLEAN()
  {
    this.type = ASN1Type.BOOLEAN;
  }

  public BOOLEAN(boolean paramBoolean) {
    this();
    this.value = paramBoolean;
  }

  @Override
  protected void decodeContent(InputStream paramInputStream, int paramInt)
    throws IOException, ASN1Exception
  {
    // The content must be exactly one byte long, and any nonzero byte decodes as true.
    if (paramInt != 1) {
      throw new ASN1Exception("Boolean의 길이가 1이 아님. 현재 길이 = " + paramInt);
    }
    this.value = (paramInputStream.read() != 0);
  }

  @Override
  protected void encodeContent(OutputStream paramOutputStream)
    throws IOException
  {
    // True is written as 255 (all bits set) and false as 0.
    paramOutputStream.write(this.value ? 255 : 0);
  }

  @Override
  public void setValue(Object paramObject)
  {
    // Accepts only a Boolean; any other type raises ClassCastException.
    this.value = ((Boolean)paramObject).booleanValue();
  }

  @Override
  public Object getValue() {
    return new Boolean(this.value);
  }

  @Override
  public String toString() {
    return super.toString() + this.value;
  }
}
