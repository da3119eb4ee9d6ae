/*
 * Keeps PKCS#7 data content fully in memory as a byte array, on top of DataStream's octet-string
 * parsing and encoding. Reading lets DataStream open the octet-string body and then copies the
 * whole body into the array. Encoding points the inherited input at a new stream over the array
 * and reuses DataStream's toASN1. Between calls the array, not the inherited stream, holds the
 * content.
 */
package com.normerio.hsjpki.pki.pkcs;

import com.normerio.hsjpki.pki.util.ArrayUtils;
import com.normerio.hsjpki.pki.util.CipherCopier;
import com.normerio.hsjpki.pki.asn1.ASN1;
import com.normerio.hsjpki.pki.asn1.DERCoder;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * PKCS#7 Data
 */
public class Data extends DataStream implements Content
{
  byte data[];

  protected Data()
  {
  }

  /*
    ASN1 인코딩된 데이터를 이 객체의 유효한 바이트 배열로 디코딩하여 저장하는 용도의 생성자.
   */
  public Data(ASN1 asn1)
    throws PKCSException
  {
    readASN1(asn1);
  }

  public Data(InputStream in) throws IOException, PKCSException
  {
    read(in);
  }

  /**
   * length stays at -1 from the inherited constructor, so encoding uses the OctetString form
   * without a given length.
   */
  public Data(byte data[])
  {
    this.data = data;
  }

  public Data(byte data[], int length)
  {
    this.data = data;
    // Any length is stored here, unlike in DataStream's constructor. A length of 0 is still
    // encoded as if none was given, because toASN1 tests for a positive value.
    this.length = length;
  }

  @Override
  public InputStream getInputStream()
  {
    // Each call opens a new stream at the first byte, so callers do not share a read position as
    // they do with DataStream.
    return new ByteArrayInputStream(data);
  }

  public byte[] getData()
  {
    return data;
  }

  public byte[] getEncoded()
    throws PKCSException
  {
    try
    {
      ByteArrayOutputStream bos = new ByteArrayOutputStream();
      DERCoder.writeAndFlush(toASN1(), bos);
      return bos.toByteArray();
    }
    catch(IOException e)
    {
      throw new PKCSException(e.getMessage());
    }
  }

  @Override
  public String format(boolean detail)
  {
    StringBuffer ret = new StringBuffer();
    ret.append("PKCS#7 Data: ");
    ret.append(data.length + " 바이트");
    if(detail)
    {
      // Shows data through ArrayUtils.toColonHexRange with bounds 0 and 15, and adds an ellipsis
      // only when the array is longer than 15 bytes. For example, a 20-byte array gets "..." and a
      // 10-byte one does not.
      ret.append(": " + ArrayUtils.toColonHexRange(data, 0, 15));
      if(data.length > 15)
        ret.append("...");
    }
    return ret.toString();
  }

  /*
    ASN1 인코딩된 데이터를 이 객체의 유효한 바이트 배열로 디코딩하여 저장한다.
   */
  @Override
  public void readASN1(ASN1 asn1)
    throws PKCSException
  {
    try
    {
      // A DER round trip lets the same stream-based read serve both entry points.
      read(new ByteArrayInputStream(DERCoder.encode(asn1)));
    }catch(IOException e){
      throw new PKCSException(e.getMessage());
    }
  }

  @Override
  public void read(InputStream in)
    throws IOException, PKCSException
  {
    // The superclass checks for the OCTET STRING tag and sets input to the body stream.
    // CipherCopier then drains that stream into the array.
    super.read(in);
    ByteArrayOutputStream bos = new ByteArrayOutputStream();
    new CipherCopier(input, bos).copy();
    data = bos.toByteArray();
  }

  /*
    이 클래스의 유효한 바이트 배열을 ASN1 객체로 인코딩한다.
   */
  @Override
  public ASN1 toASN1()
    throws PKCSException
  {
    // Replaces input with a fresh stream over data, so encoding starts at the first byte no matter
    // how far an earlier read or encoding advanced the previous stream.
    input = new ByteArrayInputStream(data);
    return super.toASN1();
  }
}
