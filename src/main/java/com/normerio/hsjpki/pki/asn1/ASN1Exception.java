package com.normerio.hsjpki.pki.asn1;

/**
 * Malformed or unexpected ASN.1 data, or a value that can't be encoded.
 */
public class ASN1Exception extends Exception
{
  public ASN1Exception(String msg)
  {
    super(msg);
  }
}
