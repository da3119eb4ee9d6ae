/*
 * Checks the DER coder of this package against Bouncy Castle. The same sequence of nine values is
 * built with each library, and it must encode to the same bytes and decode back to the same
 * values. reference() is rebuilt on each call and gives both the encode and decode tests their
 * expected bytes. Further tests cover indefinite-length BER input, truncated input, the two-digit
 * UTCTime year, re-encoding an attribute read from DER, and whether constructing an ObjectID for a
 * registered OID changes the registered entry's display name.
 */
package com.normerio.hsjpki.pki.asn1;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.math.BigInteger;
import java.time.Instant;
import java.util.Date;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.DERNull;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERPrintableString;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.DERTaggedObject;
import org.bouncycastle.asn1.ASN1Boolean;
import org.junit.Test;

/** DER encoding and decoding against Bouncy Castle's encoder. */
public class DERCoderTest {

  /**
   * 300 zero bytes: content longer than 127 bytes needs a long-form length, and since 300 exceeds
   * 255 this takes 0x82 followed by two length bytes.
   */
  private static final byte[] LONG = new byte[300];

  /** Sign bytes of INTEGER, multi-byte OID arcs, long-form lengths, explicit and implicit tags. */
  private static byte[] reference() throws Exception {
    ASN1EncodableVector v = new ASN1EncodableVector();
    // 128 needs a leading zero byte (0x00 0x80) so it is not read as negative, and -129 needs two
    // bytes (0xFF 0x7F).
    v.add(new ASN1Integer(128));
    v.add(new ASN1Integer(-129));
    // Arcs above 127 take several base-128 bytes each.
    v.add(new ASN1ObjectIdentifier("1.2.410.200004.10.1.1"));
    v.add(ASN1Boolean.TRUE);
    v.add(DERNull.INSTANCE);
    v.add(new DEROctetString(LONG));
    v.add(new DERPrintableString("kr"));
    // Explicit [0]: the INTEGER keeps its own tag inside a constructed context tag.
    v.add(new DERTaggedObject(true, 0, new ASN1Integer(2)));
    // Implicit [1]: the context tag replaces the OCTET STRING tag, so a reader must be told the
    // inner type, which decodesDer does with applyTag.
    v.add(new DERTaggedObject(false, 1, new DEROctetString(new byte[] {1, 2})));
    return new DERSequence(v).getEncoded("DER");
  }

  @Test
  public void encodesAsDer() throws Exception {
    SEQUENCE seq = new SEQUENCE();
    seq.addComponent(new INTEGER(128));
    seq.addComponent(new INTEGER(BigInteger.valueOf(-129)));
    seq.addComponent(new ObjectID("1.2.410.200004.10.1.1"));
    seq.addComponent(new BOOLEAN(true));
    seq.addComponent(new NULL());
    seq.addComponent(new OctetString(LONG));
    seq.addComponent(new PrintableString("kr"));
    // Two arguments give the explicit form and a third argument of true the implicit one, matching
    // the two tagged objects of reference().
    seq.addComponent(new ConSpec(0, new INTEGER(2)));
    seq.addComponent(new ConSpec(1, new OctetString(new byte[] {1, 2}), true));
    assertArrayEquals(reference(), DERCoder.encode(seq));
  }

  @Test
  public void decodesDer() throws Exception {
    ASN1 seq = DERCoder.decode(reference());
    // Nine components, in the order they are added in reference().
    assertEquals(9, seq.countComponents());
    assertEquals(BigInteger.valueOf(128), seq.getComponentAt(0).getValue());
    assertEquals(BigInteger.valueOf(-129), seq.getComponentAt(1).getValue());
    assertEquals("1.2.410.200004.10.1.1", ((ObjectID) seq.getComponentAt(2)).getOid());
    assertEquals(Boolean.TRUE, seq.getComponentAt(3).getValue());
    // NULL decodes to a component whose value is null.
    assertNull(seq.getComponentAt(4).getValue());
    assertArrayEquals(LONG, (byte[]) seq.getComponentAt(5).getValue());
    assertEquals("kr", seq.getComponentAt(6).getValue());
    ConSpec explicit = (ConSpec) seq.getComponentAt(7);
    assertEquals(0, explicit.getType().getTag());
    assertEquals(BigInteger.valueOf(2), ((ASN1) explicit.getValue()).getValue());
    ConSpec implicit = (ConSpec) seq.getComponentAt(8);
    // The implicit tag hides the inner type, so OCTET_STRING is applied before the value is read
    // as bytes.
    implicit.applyTag(ASN1Type.OCTET_STRING);
    assertArrayEquals(new byte[] {1, 2}, (byte[]) ((ASN1) implicit.getValue()).getValue());
    // decoding and encoding again gives the same bytes
    assertArrayEquals(reference(), DERCoder.encode(DERCoder.decode(reference())));
  }

  /**
   * A decode that never returns fails after ten seconds instead of hanging the build.
   */
  @Test(timeout = 10000)
  public void readsIndefiniteLengthAndRejectsTruncatedInput() throws Exception {
    // BER: SEQUENCE of indefinite length holding INTEGER 5, closed by end-of-contents
    ASN1 seq = DERCoder.decode(new byte[] {0x30, (byte) 0x80, 0x02, 0x01, 0x05, 0x00, 0x00});
    // Length byte 0x80 means indefinite length; the two zero bytes close the content and are not
    // counted as a component.
    assertEquals(1, seq.countComponents());
    assertEquals(BigInteger.valueOf(5), seq.getComponentAt(0).getValue());

    byte[] der = reference();
    // Cutting off the last ten bytes leaves the outer length pointing past the end of the input.
    byte[] cut = new byte[der.length - 10];
    System.arraycopy(der, 0, cut, 0, cut.length);
    try {
      DERCoder.decode(cut);
      fail("truncated DER accepted");
    } catch (ASN1Exception expected) {
    }
    // input that ends inside a high tag number
    try {
      // 0x9f has all five low tag bits set, so the tag number follows in base-128 bytes; 0x81 has
      // its high bit set, so another byte must follow, and the input ends there.
      DERCoder.decode(new byte[] {(byte) 0x9f, (byte) 0x81});
      fail("truncated tag accepted");
    } catch (ASN1Exception expected) {
    }
  }

  @Test
  public void utcTimeYearsFromFiftyAreInTheNineteenHundreds() throws Exception {
    // UTCTime years 50 to 99 fall in the 1900s and 00 to 49 in the 2000s; the two asserts sit on
    // either side of that boundary.
    assertEquals(Date.from(Instant.parse("1950-01-01T00:00:00Z")),
        new ChoiceOfTime("500101000000Z", ASN1Type.UTC_TIME).getDate());
    assertEquals(Date.from(Instant.parse("2049-12-31T23:59:59Z")),
        new ChoiceOfTime("491231235959Z", ASN1Type.UTC_TIME).getDate());
  }

  @Test
  public void aVirtualIdAttributeEncodesBackAsItWasRead() throws Exception {
    // Attribute value: an algorithm identifier with NULL parameters followed by a four-byte octet
    // string.
    DERSequence vid = new DERSequence(new org.bouncycastle.asn1.ASN1Encodable[] {
        new DERSequence(new org.bouncycastle.asn1.ASN1Encodable[] {new ASN1ObjectIdentifier("2.16.840.1.101.3.4.2.1"), DERNull.INSTANCE}),
        new DEROctetString(new byte[] {1, 2, 3, 4})});
    byte[] der = new DERSequence(new org.bouncycastle.asn1.ASN1Encodable[] {
        new ASN1ObjectIdentifier(ObjectID.kisaVid.getOid()), vid}).getEncoded();
    // Reading the attribute through AVA and encoding it again must reproduce the input byte for
    // byte, nested value included.
    assertArrayEquals(der, DERCoder.encode(new AVA(DERCoder.decode(der)).toASN1()));
  }

  @Test
  public void anObjectIdMadeFromARegisteredOidKeepsItsName() throws Exception {
    // The name is taken before the constructor runs, so the comparison shows whether building a
    // new ObjectID from the same OID altered the registered entry.
    String name = ObjectID.commonName.getDisplayNameOrOid();
    // The new object is discarded; only its effect on the registered entry is checked.
    new ObjectID(ObjectID.commonName.getOid());
    assertEquals(name, ObjectID.commonName.getDisplayNameOrOid());
  }
}
