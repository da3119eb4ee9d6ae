/*
 * Constructed ASN.1 SET that can be built empty or from a Vector or array of ASN1Structure. Each
 * element's toASN1 form is added in the given order.
 */
package com.normerio.hsjpki.pki.asn1;

import java.util.Enumeration;
import java.util.Vector;

public class SET extends Constructed {

  public SET() {
    type = ASN1Type.SET;
    constructed = true;
  }


  public SET(Vector vecelement) throws ASN1Exception {
    this();
    ASN1Structure[] element = new ASN1Structure[vecelement.size()];
    Enumeration elements = vecelement.elements();
    int i = 0;
    while (elements.hasMoreElements()) {
      element[i] = (ASN1Structure) elements.nextElement();
      i++;
    }

    for (int j = 0; j < element.length; j++) {
      super.addComponent(element[j].toASN1());
    }
  }


  public SET(ASN1Structure[] element) throws ASN1Exception {
    this();
    // A null array gives an empty set, and an empty array adds nothing either.
    if (element == null) {
      return;
    }

    for (int i = 0; i < element.length; i++) {
      super.addComponent(element[i].toASN1());
    }
  }


  @Override
  public String toString() {
    // count is inherited from Constructed and holds the number of added components.
    return super.toString() + count + " 개의 구성요소";
  }
}
