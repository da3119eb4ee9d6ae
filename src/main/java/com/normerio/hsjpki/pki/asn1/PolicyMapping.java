/*
 * Holds one issuer-to-subject policy OID pair and converts it to and from a two-element SEQUENCE.
 * Through ASN1Structure it can be created empty and filled later by decode.
 */
package com.normerio.hsjpki.pki.asn1;

public class PolicyMapping implements ASN1Structure {

  private ObjectID issuerDomainPolicy;
  private ObjectID subjectDomainPolicy;


  /**
   * Leaves both OIDs null until decode runs; SEQUENCE.parseElements creates instances through such
   * a no-argument constructor.
   */
  public PolicyMapping() {
  }


  public PolicyMapping(ASN1 data) throws ASN1Exception {
    decode(data);
  }


  public PolicyMapping(ObjectID issuerDomainPolicy, ObjectID subjectDomainPolicy) {
    this.issuerDomainPolicy = issuerDomainPolicy;
    this.subjectDomainPolicy = subjectDomainPolicy;
  }


  /**
   * {@inheritDoc}
   */
  @Override
  public ASN1 toASN1() {
    SEQUENCE seq = new SEQUENCE();
    seq.addComponent(issuerDomainPolicy);
    seq.addComponent(subjectDomainPolicy);
    return seq;
  }


  /**
   * {@inheritDoc}
   */
  @Override
  public void decode(ASN1 asn1) throws ASN1Exception {
    // The outer tag is not checked; a component of another type raises ClassCastException, which
    // is rethrown as ASN1Exception.
    try {
      issuerDomainPolicy = (ObjectID) asn1.getComponentAt(0);
      subjectDomainPolicy = (ObjectID) asn1.getComponentAt(1);
    }
    catch (ClassCastException e) {
      throw new ASN1Exception("PolicyMapping이 없습니다.");
    }
  }


  public ObjectID getSubjectDomainPolicy() {
    return subjectDomainPolicy;
  }


  public ObjectID getIssuerDomainPolicy() {
    return issuerDomainPolicy;
  }


  @Override
  public String toString() {
    return "발급자 도메인 정책: " + issuerDomainPolicy.getDisplayName()
        + " <=> 소유자 도메인 정책: " + subjectDomainPolicy.getDisplayName();
  }

}
