/*
 * Represents one policy qualifier: either a CPS URI or a user notice with optional organization,
 * notice numbers and explicit text. policyQualifierId selects the variant, and the decoding
 * constructor, encode and toString all branch on it. Any other identifier is rejected, with
 * ASN1Exception when decoding and CryptoRuntimeException when encoding. Fields of the unused
 * variant stay null.
 */
package com.normerio.hsjpki.pki.asn1;

import com.normerio.hsjpki.pki.util.CryptoRuntimeException;

import java.math.BigInteger;

public class PolicyQualifierInfo {

  private ObjectID policyQualifierId; // 대상(OID)
  private String cpsUri; // 'id-pkix-cps' 식별자의 CPS 접속 주소
  private String organization; // 'id-pkix-unotice'의 기관명
  private int[] noticeNumbers; // 'id-pkix-unotice'의 공지 번호
  private String explicitText; // 'id-pkix-unotice'의 사용자 공지




  public PolicyQualifierInfo(ASN1 asn1) throws ASN1Exception {
    if (!asn1.isType(ASN1Type.SEQUENCE)) {
      throw new ASN1Exception("PolicyQualifierInfo가 없습니다.");
    }

    policyQualifierId = (ObjectID) asn1.getComponentAt(0);

    if (policyQualifierId.equals(ObjectID.idPkixCps)) {
      // In the CPS branch the second component's value is cast straight to String.
      cpsUri = (String) asn1.getComponentAt(1).getValue();
    } else if (policyQualifierId.equals(ObjectID.idPkixUnotice)) {
      ASN1 noticeRefinAndExplicitText = asn1.getComponentAt(1);

      // Notice parts are told apart by type, not position: a SEQUENCE is the notice reference and
      // a string is the explicit text, so either may be absent.
      for (int i = 0; i < noticeRefinAndExplicitText.countComponents(); i++) {
        ASN1 temp = noticeRefinAndExplicitText.getComponentAt(i);

        if (temp.isType(ASN1Type.SEQUENCE)) {
          organization = (String) temp.getComponentAt(0).getValue();
          ASN1 ns = temp.getComponentAt(1);
          noticeNumbers = new int[ns.countComponents()];
          for (int j = 0; j < ns.countComponents(); j++) {
            // BigInteger.intValue keeps only the low 32 bits, so numbers outside int range are not
            // kept as given.
            noticeNumbers[j] = ((BigInteger) ns.getComponentAt(j).getValue()).intValue();
          }
        } else if (
            temp.isType(ASN1Type.VISIBLE_STRING) ||
                temp.isType(ASN1Type.GENERAL_STRING) ||
                temp.isType(ASN1Type.UNI_STRING) ||
                temp.getValue() instanceof String) {
          // Besides the three named string types, any component whose value is a String is
          // accepted.
          explicitText = (String) temp.getValue();
        } else {
          throw new ASN1Exception("알 수 없는 사용자 공지(UserNotice)입니다.");
        }
      }
    } else {
      throw new ASN1Exception("알 수 없는 정책 한정자 식별자(policyQualifierId)입니다.");
    }
  }


  public PolicyQualifierInfo(String cpsUri) {
    policyQualifierId = ObjectID.idPkixCps;
    this.cpsUri = cpsUri;
    organization = null;
    noticeNumbers = null;
    explicitText = null;
  }


  public PolicyQualifierInfo(String organization, int[] noticeNumbers, String explicitText) {
    policyQualifierId = ObjectID.idPkixUnotice;
    this.organization = organization;
    this.noticeNumbers = noticeNumbers;
    // Organization and notice numbers are kept only as a pair. For example, ("Org", null, "text")
    // clears both, so only the explicit text is encoded.
    if (this.organization == null) {
      this.noticeNumbers = null;
    }
    if (this.noticeNumbers == null) {
      this.organization = null;
    }
    this.explicitText = explicitText;
    this.cpsUri = null;
  }


  public String getCpsUri() {
    return cpsUri;
  }


  public ASN1 encode() {
    SEQUENCE seq = new SEQUENCE();

    seq.addComponent(policyQualifierId);
    if (policyQualifierId.equals(ObjectID.idPkixCps)) {
      seq.addComponent(new IA5String(cpsUri));
    } else if (policyQualifierId.equals(ObjectID.idPkixUnotice)) {
      SEQUENCE policyQualifiers = new SEQUENCE();
      SEQUENCE noticeRef;
      SEQUENCE noticeNum;

      // The reference is written only when organization is set, and the constructor then
      // guarantees noticeNumbers is non-null.
      if (organization != null) {
        noticeRef = new SEQUENCE();
        noticeRef.addComponent(new IA5String(organization));
        noticeNum = new SEQUENCE();
        for (int i = 0; i < noticeNumbers.length; i++) {
          noticeNum.addComponent(new INTEGER(noticeNumbers[i]));
        }
        noticeRef.addComponent(noticeNum);
        policyQualifiers.addComponent(noticeRef);
      }

      if (explicitText != null) {
        // Explicit text is always written as VisibleString and organization as IA5String, whatever
        // string type was decoded.
        policyQualifiers.addComponent(new VisibleString(explicitText));
      }

      seq.addComponent(policyQualifiers);
    } else {
      throw new CryptoRuntimeException("알 수 없는 policyQualifierId입니다.");
    }

    return seq;
  }


  /**
   * 기관명
   *
   * @return 기관명
   */
  public String getOrganization() {
    return organization;
  }


  /**
   * 사용자 공지
   *
   * @return 사용자 공지
   */
  public String getExplicitText() {
    return explicitText;
  }


  /**
   * 공지번호
   *
   * @return 공지번호
   */
  public int[] getNoticeNumbers() {
    return noticeNumbers;
  }


  public ObjectID getPolicyQualifierId() {
    return policyQualifierId;
  }


  @Override
  public String toString() {
    StringBuffer buffer = new StringBuffer();
    buffer.append("정책 한정자 식별자: " + policyQualifierId.getDisplayName() + "\n");

    // Any identifier other than CPS is printed as a user notice; the constructors only allow these
    // two.
    if (policyQualifierId.equals(ObjectID.idPkixCps)) {
      buffer.append("CPS URI: " + cpsUri + "\n");
    } else {
      if (organization != null) {
        buffer.append("기관명: " + organization + "\n");
      }

      if (noticeNumbers != null) {
        for (int i = 0; i < noticeNumbers.length; i++) {
          buffer.append("공지번호[" + i + "]: " + noticeNumbers[i] + "\n");
        }
      }

      if (explicitText != null) {
        buffer.append("사용자 공지: " + explicitText + "\n");
      }
    }
    // Removes the final newline; the identifier line guarantees at least one.
    buffer.setLength(buffer.length() - 1);
    return buffer.toString();
  }
}
