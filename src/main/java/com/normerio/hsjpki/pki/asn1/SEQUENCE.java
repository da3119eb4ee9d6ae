/*
 * Constructed ASN.1 SEQUENCE that can be filled from a Vector or array of ASN1Structure, adding
 * each element's toASN1 form in order. parseElements does the reverse: it creates an instance of a
 * given ASN1Structure class for each component and decodes it.
 */
package com.normerio.hsjpki.pki.asn1;

import com.normerio.hsjpki.pki.util.CryptoRuntimeException;

import java.lang.reflect.Array;
import java.util.Enumeration;
import java.util.Vector;

public class SEQUENCE extends Constructed {

  public SEQUENCE() {
    type = ASN1Type.SEQUENCE;
    constructed = true;
  }


  public SEQUENCE(Vector vecelement) throws ASN1Exception {
    this();
    // Every Vector element must be an ASN1Structure; any other type throws ClassCastException
    // while copying.
    ASN1Structure[] element = new ASN1Structure[vecelement.size()];
    Enumeration elements = vecelement.elements();
    int i = 0;
    while (elements.hasMoreElements()) {
      element[i] = (ASN1Structure) elements.nextElement();
      i++;
    }
    if ((element == null) || (element.length == 0)) {
      return;
    }

    for (int j = 0; j < element.length; j++) {
      super.addComponent(element[j].toASN1());
    }
  }


  /**
   * Sets only the indefinite-length flag; components are added afterwards.
   */
  public SEQUENCE(boolean indefinite) {
    this();
    this.indefinite = indefinite;
  }


  public SEQUENCE(ASN1Structure[] element) throws ASN1Exception {
    this();

    // A null or empty array yields an empty sequence.
    if ((element == null) || (element.length == 0)) {
      return;
    }

    for (int i = 0; i < element.length; i++) {
      super.addComponent(element[i].toASN1());
    }
  }


  /**
   * The type must implement ASN1Structure and have an accessible no-argument constructor. The
   * returned array has that runtime component type, so callers can cast it, for example to
   * PolicyMapping[].
   */
  public static ASN1Structure[] parseElements(ASN1 der, Class type) throws ASN1Exception {
    int size = der.countComponents();
    ASN1Structure[] element = (ASN1Structure[]) Array.newInstance(type, size);

    for (int i = 0; i < element.length; i++) {
      try {
        element[i] = (ASN1Structure) type.newInstance();
        // Instantiation failures become CryptoRuntimeException; decode failures propagate as
        // ASN1Exception.
        element[i].decode(der.getComponentAt(i));
      } catch (InstantiationException e) {
        throw new CryptoRuntimeException(e);
      } catch (IllegalAccessException e) {
        throw new CryptoRuntimeException(e);
      }
    }

    return element;
  }


  @Override
  public String toString() {
    return super.toString() + count + " 개의 구성요소";
  }
}
