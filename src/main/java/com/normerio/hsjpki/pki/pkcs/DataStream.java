/*
 * Represents PKCS#7 data content as a stream. input holds the body of an OCTET STRING, and length,
 * when positive, is its declared size. read accepts only input whose next tag is OCTET STRING and
 * keeps the stream returned for its body. toASN1 and write wrap input back into an OctetString.
 * format, getInputStream and encoding all use the same input stream, and Data builds its in-memory
 * variant on these members.
 */
package com.normerio.hsjpki.pki.pkcs;

import com.normerio.hsjpki.pki.asn1.ASN1;
import com.normerio.hsjpki.pki.asn1.DERCoder;
import com.normerio.hsjpki.pki.asn1.DERInputStream;
import com.normerio.hsjpki.pki.asn1.ObjectID;
import com.normerio.hsjpki.pki.asn1.OctetString;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * PKCS#7 Data
 */
public class DataStream implements ContentStream
{
  protected InputStream input;
  /**
   * -1 means unknown. Only positive values are passed on to OctetString.
   */
  protected int length;

  protected DataStream()
  {
    length = -1;
  }

  public DataStream(InputStream in)
    throws IOException, PKCSException
  {
    this();
    read(in);
  }

  public DataStream(InputStream in, int length)
  {
    this();
    input = in;
    // A length of zero or less is ignored, which leaves -1.
    if(length > 0)
      this.length = length;
  }

  public InputStream getInputStream()
  {
    return input;
  }

  @Override
  public ObjectID getContentType()
  {
    return ObjectID.pkcs7Data;
  }

  @Override
  public String format(boolean detail)
  {
    StringBuffer ret = new StringBuffer();
    ret.append("PKCS#7 Data: ");
    try
    {
      // available() counts only the bytes readable without blocking, so the count can be below the
      // body size. An IOException is rethrown unchecked because format declares no checked
      // exception.
      ret.append("입력 스트림에서 " + input.available() + " 바이트가 가용합니다.");
    }
    catch(IOException e)
    {
      throw new RuntimeException(e.toString());
    }
    if(detail)
      ret.append(input);
    return ret.toString();
  }

  @Override
  public void read(InputStream in)
    throws IOException, PKCSException
  {
    DERInputStream din;
    // A DERInputStream is used as is, keeping the caller's position; any other stream is wrapped.
    if((in instanceof DERInputStream))
      din = (DERInputStream)in;
    else
      din = new DERInputStream(in);
    // Tag 4 is the universal OCTET STRING tag, and anything else is rejected before reading.
    if(din.peekTag() != 4)
      throw new IOException("다음 태그가 OctetString이 아닙니다.");
    input = din.readOctetStringStream();
  }

  @Override
  public ASN1 toASN1()
    throws PKCSException
  {
    // A positive length builds the OctetString with that size. Otherwise the one-argument form is
    // used, so the default -1 and setLength(0) both take the second branch.
    return length > 0 ? (ASN1)new OctetString(input, length) : (ASN1)new OctetString(input);
  }

  public void write(OutputStream out)
    throws PKCSException, IOException
  {
	  DERCoder.writeAndFlush(toASN1(), out);
  }

  @Override
  public String toString()
  {
    return format(false);
  }

  /**
   * Unlike the two-argument constructor, this stores any value, including zero or a negative
   * number.
   */
  public void setLength(int length)
  {
    this.length = length;
  }
}
