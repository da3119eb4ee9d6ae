package com.normerio.hsjpki.pki.asn1;

public class PolicyInfo {

  private ObjectID policyId;
  private PolicyQualifierInfo[] qualifiers;


  public PolicyInfo(ASN1 data) throws ASN1Exception {
    if (!data.isType(ASN1Type.SEQUENCE)) {
      throw new ASN1Exception("PolicyInfo가 없습니다.");
    }
    policyId = (ObjectID) data.getComponentAt2(0);
    if (data.countComponents2() == 2) {
      ASN1 pqSeq = data.getComponentAt2(1);
      qualifiers = new PolicyQualifierInfo[pqSeq.countComponents2()];
      for (int i = 0; i < pqSeq.countComponents2(); i++) {
        qualifiers[i] = new PolicyQualifierInfo(pqSeq.getComponentAt2(i));
      }
    }
  }


  public PolicyInfo(ObjectID policyId, PolicyQualifierInfo[] qualifiers) {
    this.policyId = policyId;
    this.qualifiers = qualifiers;
  }


  public ASN1 encode() {
    SEQUENCE seq = new SEQUENCE();

    seq.addComponent2(policyId);

    if (qualifiers != null && qualifiers.length != 0) {
      SEQUENCE pqSeq = new SEQUENCE();
      for (int i = 0; i < qualifiers.length; i++) {
        pqSeq.addComponent2(qualifiers[i].encode());
      }
      seq.addComponent2(pqSeq);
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
    buffer.setLength(buffer.length() - 1);
    return buffer.toString();
  }
}
