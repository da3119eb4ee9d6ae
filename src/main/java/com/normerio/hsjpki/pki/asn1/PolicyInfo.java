/*
 * Converts one certificate policy entry between its ASN.1 SEQUENCE and a policy OID plus an
 * optional PolicyQualifierInfo array. The decoding constructor and encode both hand each qualifier
 * to PolicyQualifierInfo. A PolicyInfo built from an array and encoded can be decoded back the
 * same way.
 */
package com.normerio.hsjpki.pki.asn1;

public class PolicyInfo {

  private ObjectID policyId;
  private PolicyQualifierInfo[] qualifiers;


  public PolicyInfo(ASN1 data) throws ASN1Exception {
    if (!data.isType(ASN1Type.SEQUENCE)) {
      throw new ASN1Exception("PolicyInfo가 없습니다.");
    }
    policyId = (ObjectID) data.getComponentAt(0);
    // Qualifiers are read only when the sequence has exactly two components; any other count
    // leaves qualifiers null.
    if (data.countComponents() == 2) {
      ASN1 pqSeq = data.getComponentAt(1);
      qualifiers = new PolicyQualifierInfo[pqSeq.countComponents()];
      for (int i = 0; i < pqSeq.countComponents(); i++) {
        qualifiers[i] = new PolicyQualifierInfo(pqSeq.getComponentAt(i));
      }
    }
  }


  public PolicyInfo(ObjectID policyId, PolicyQualifierInfo[] qualifiers) {
    this.policyId = policyId;
    this.qualifiers = qualifiers;
  }


  public ASN1 encode() {
    SEQUENCE seq = new SEQUENCE();

    seq.addComponent(policyId);

    // A null or empty array omits the nested sequence, so decoding that output gives null
    // qualifiers, not an empty array.
    if (qualifiers != null && qualifiers.length != 0) {
      SEQUENCE pqSeq = new SEQUENCE();
      for (int i = 0; i < qualifiers.length; i++) {
        pqSeq.addComponent(qualifiers[i].encode());
      }
      seq.addComponent(pqSeq);
    }

    return seq;
  }


  public ObjectID getPolicyId() {
    return policyId;
  }


  public PolicyQualifierInfo[] getQualifiers() {
    return qualifiers;
  }


  @Override
  public String toString() {
    StringBuffer buffer = new StringBuffer();
    buffer.append("정책 식별자: " + policyId.getDisplayName() + "\n");
    if (qualifiers != null) {
      for (int i = 0; i < qualifiers.length; i++) {
        buffer.append("정책 한정자[" + i + "]: " + qualifiers[i] + "\n");
      }
    }
    // Drops the trailing newline; the identifier line is always appended, so there is one to
    // remove.
    buffer.setLength(buffer.length() - 1);
    return buffer.toString();
  }
}
