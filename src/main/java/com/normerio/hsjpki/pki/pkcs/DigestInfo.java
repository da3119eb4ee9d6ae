/*
 * Holds a DigestInfo, the SEQUENCE of a digest AlgorithmID and the digest bytes as an OCTET
 * STRING. It is built either from those two values or by decoding an ASN.1 structure. toASN1 and
 * getEncoded produce the matching DER encoding, while format and toString show the algorithm, the
 * digest length and a hex prefix.
 */
package com.normerio.hsjpki.pki.pkcs;

import com.normerio.hsjpki.pki.util.ArrayUtils;
import com.normerio.hsjpki.pki.asn1.ASN1;
import com.normerio.hsjpki.pki.asn1.ASN1Exception;
import com.normerio.hsjpki.pki.asn1.ASN1Structure;
import com.normerio.hsjpki.pki.asn1.AlgorithmID;
import com.normerio.hsjpki.pki.asn1.DERCoder;
import com.normerio.hsjpki.pki.asn1.OctetString;
import com.normerio.hsjpki.pki.asn1.SEQUENCE;

public class DigestInfo implements ASN1Structure
{
  private AlgorithmID algorithmId;
  private byte digest[];

  public DigestInfo(ASN1 asn1)
    throws ASN1Exception
  {
    decode(asn1);
  }

  public DigestInfo(AlgorithmID algorithmId, byte digest[])
  {
    this.algorithmId = algorithmId;
    this.digest = digest;
  }

  public AlgorithmID getAlgorithmId()
  {
    return algorithmId;
  }

  public byte[] getDigest()
  {
    return digest;
  }

  public byte[] getEncoded(){
    // Builds a new encoding from the current fields on every call.
    return DERCoder.encode(toASN1());
  }

  @Override
  public ASN1 toASN1()
  {
    SEQUENCE ret = new SEQUENCE();
    ret.addComponent(algorithmId.toASN1());
    // Index 1 here must match getComponentAt(1) in fromASN1.
    ret.addComponent(new OctetString(digest));
    return ret;
  }

  public String format(boolean detail)
  {
    // The length shown is the full digest size, for example 32 for a 32-byte digest, while only
    // ArrayUtils.toColonHexRange over bounds 0 and 5 is printed, always followed by "...".
    return (new StringBuffer()).append("다이제스트 알고리즘: " + algorithmId + "\n").append("다이제스트: " + digest.length + " 바이트 [" + ArrayUtils.toColonHexRange(digest, 0, 5) + "...]\n").toString();
  }

  @Override
  public void decode(ASN1 asn1)
    throws ASN1Exception
  {
    try
    {
      // Component 0 must decode as an AlgorithmID, and the value of component 1 is cast to a byte
      // array. Any failure, such as too few components or a different value type, becomes an
      // ASN1Exception holding the original exception's text.
      algorithmId = new AlgorithmID(asn1.getComponentAt(0));
      digest = (byte[])asn1.getComponentAt(1).getValue();
    }
    catch(Exception e){
    	throw new ASN1Exception(e.toString());
    }
  }

  @Override
  public String toString()
  {
    return format(false);
  }
}
