/*
 * Relative distinguished name held in a Hashtable of AVA keyed by OID, so each attribute type
 * appears at most once and a later AVA with the same OID replaces the earlier one. Decoding,
 * toASN1, format and hashCode all walk this table in hash order, not insertion order. The order of
 * encoded SET members and formatted text can therefore differ from the input.
 */
package com.normerio.hsjpki.pki.asn1;

import java.util.Enumeration;
import java.util.Hashtable;

public class RDN implements ASN1Structure {

  protected Hashtable attributes;


  public RDN() {
    attributes = new Hashtable();
  }


  public RDN(ASN1 data) throws ASN1Exception {

    this();
    decode(data);
  }


  public RDN(ObjectID oid, Object value) {

    this();
    attributes.put(oid, new AVA(oid, value));
  }


  public Enumeration elements() {

    return attributes.elements();
  }


  /**
   * On an empty RDN, nextElement throws NoSuchElementException; with several attributes, "first"
   * is whichever AVA the hash order yields.
   */
  public AVA firstAVA() {
    return (AVA) attributes.elements().nextElement();
  }


  @Override
  public ASN1 toASN1() {

    SET data = new SET();
    Enumeration elements = attributes.elements();

    while (elements.hasMoreElements()) {

      AVA avaElement = (AVA) elements.nextElement();

      data.addComponent(avaElement.toASN1());
    }
    return data;
  }


  @Override
  public void decode(ASN1 data) throws ASN1Exception {

    for (int i = 0; i < data.countComponents(); i++) {
      AVA ava = new AVA(data.getComponentAt(i));
      // When the decoded SET repeats an OID, only the last AVA is kept.
      attributes.put(ava.getOid(), ava);
    }
  }


  public void addAttribute(ObjectID key, Object value) {

    attributes.put(key, new AVA(key, value));
  }


  /**
   * Equal sizes plus every key of this table found in the other prove both hold the same OIDs;
   * each pair of AVAs is then compared.
   */
  @Override
  public boolean equals(Object o) {

    boolean result = false;

    if (!(o instanceof RDN)) {

      result = false; // 상대방이 아님
    } else {

      RDN rdn = (RDN) o;

      if (attributes.size() == rdn.attributes.size()) { // 사이즈 체크

        Enumeration keys = attributes.keys();

        while (keys.hasMoreElements()) {

          ObjectID key = (ObjectID) keys.nextElement(); // 키 꺼내옴

          if (rdn.attributes.containsKey(key)) { // 컨테인 여부 체크

            if (!attributes.get(key).equals(rdn.attributes.get(key))) {// 키값(AttributeValueAssertion) 비교 검사
              return false;// 키값 다를 경우 다름
            }
          } else {
            return false;
          }
        }
        result = true;
      }
    }
    return result;
  }


  @Override
  public int hashCode() {
    // Sums the hashes of each AVA's single-line string, so the result does not depend on iteration
    // order.
    int hash = 0;
    Enumeration e = attributes.elements();
    while (e.hasMoreElements()) {
      hash += ((AVA) e.nextElement()).toFormattedString(false).hashCode();
    }
    return hash;
  }


  /**
   * Multiline output ends each AVA with a newline; single-line output joins them with no
   * separator.
   */
  public String format(boolean isMultiline) {
    StringBuffer buffer = new StringBuffer();

    Enumeration e = attributes.elements();
    while (e.hasMoreElements()) {
      if (isMultiline) {
        buffer.append(((AVA) e.nextElement()).toFormattedString(isMultiline) + "\n");
      } else {
        buffer.append(((AVA) e.nextElement()).toFormattedString(isMultiline));
      }
    }

    return buffer.toString();
  }


  public void addAVA(AVA ava) {
    attributes.put(ava.getOid(), ava);
  }


  public AVA getAVA(ObjectID objectOid) {
    return (AVA) attributes.get(objectOid);
  }


  @Override
  public String toString() {
    return format(false);
  }
}
