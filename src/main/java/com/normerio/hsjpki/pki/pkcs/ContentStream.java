/*
 * Contract for streamed PKCS#7 content: it reports its type OID, parses itself from a stream,
 * describes itself as text and encodes itself to ASN.1.
 */
package com.normerio.hsjpki.pki.pkcs;

import com.normerio.hsjpki.pki.asn1.ASN1;
import com.normerio.hsjpki.pki.asn1.ObjectID;

import java.io.IOException;
import java.io.InputStream;

public interface ContentStream
{
  public abstract ObjectID getContentType();

  public abstract String format(boolean flag);

  public abstract void read(InputStream in)
    throws IOException, PKCSException;

  public abstract ASN1 toASN1()
    throws PKCSException;
}
