package com.normerio.hsjpki.pki.asn1;

/**
 * A PrintableString under the NumericString tag: the same content, read and written as text.
 */
public class NumericString extends PrintableString {

  protected NumericString() {
    type = ASN1Type.NUMERIC_STRING;
  }
}
