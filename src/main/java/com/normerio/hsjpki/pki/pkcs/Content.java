package com.normerio.hsjpki.pki.pkcs;

import com.normerio.hsjpki.pki.asn1.ASN1;

/**
 * A content held in memory, which can also be filled from its ASN.1 form.
 */
public interface Content extends ContentStream
{
  public abstract void readASN1(ASN1 asn1)
    throws PKCSException;
}
