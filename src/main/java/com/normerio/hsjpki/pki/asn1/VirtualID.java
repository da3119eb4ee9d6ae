/*
 * Pairs an AlgorithmID with hash bytes. Converts both to and from a SEQUENCE holding the algorithm
 * identifier and an OCTET STRING.
 */
package com.normerio.hsjpki.pki.asn1;

import com.normerio.hsjpki.pki.util.ArrayUtils;

public class VirtualID implements ASN1Structure {

  private AlgorithmID algorithmId;
  private byte[] hash;


  public VirtualID() {
  }


  public VirtualID(ASN1 data) throws ASN1Exception {
    decode(data);
  }


  public VirtualID(AlgorithmID algorithmId, byte[] hash) {
    this.algorithmId = algorithmId;
    this.hash = hash;
  }


  @Override
  public ASN1 toASN1() {
    SEQUENCE data = new SEQUENCE();
    data.addComponent(algorithmId.toASN1());
    data.addComponent(new OctetString(hash));

    return data;
  }


  @Override
  public void decode(ASN1 data) throws ASN1Exception {
    try {
      algorithmId = new AlgorithmID(data.getComponentAt(0));
      ASN1 hashData = data.getComponentAt(1);
      // The hash may arrive wrapped in a ConSpec, in which case its first component is taken as
      // the OCTET STRING.
      if (hashData instanceof ConSpec) {
        hashData = ((ConSpec)hashData).getComponentAt(0);
      }
      hash = ((OctetString)hashData).toByteArray();
    }
    catch (Exception e) {
      // Any failure, including a bad cast or a missing component, becomes ASN1Exception carrying
      // the original exception's text.
      throw new ASN1Exception(e.toString());
    }
  }


  public AlgorithmID getAlgorithmId() {
    return algorithmId;
  }


  public byte[] getHash() {
    return hash;
  }


  @Override
  public String toString() {
    // Shows only the hash, as colon-separated hex; the algorithm is left out.
    return ArrayUtils.toColonHex(hash);
  }
}
