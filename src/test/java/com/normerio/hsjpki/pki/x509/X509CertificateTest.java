/*
 * Builds one self-signed version 3 certificate with Bouncy Castle and checks how X509Certificate
 * reads it: the plain fields, the names, and eight extensions whose values must re-encode to the
 * bytes Bouncy Castle wrote. makeCertificate runs once and leaves keyPair, der and exts in static
 * fields. sign() reuses keyPair with a fixed name, serial and validity, so any extension set
 * becomes a signed certificate; the malformed-extension test uses it with its own set. In the
 * other direction, a certificate built and signed with X509Certificate is parsed and verified by
 * the JDK. Tampered or non-certificate input must be refused with the exceptions named in the last
 * test.
 */
package com.normerio.hsjpki.pki.x509;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.normerio.hsjpki.crypto.SignatureException;
import com.normerio.hsjpki.pki.asn1.AlgorithmID;
import com.normerio.hsjpki.pki.asn1.DERCoder;
import com.normerio.hsjpki.pki.asn1.Name;
import com.normerio.hsjpki.pki.asn1.ObjectID;
import com.normerio.hsjpki.pki.pkcs.PrivateKeyInfo;
import com.normerio.hsjpki.pki.x509.exts.BasicConstraints;
import com.normerio.hsjpki.pki.x509.exts.ErrorExtension;
import com.normerio.hsjpki.wrapper.LibraryInit;

import java.io.ByteArrayInputStream;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.security.cert.CertificateFactory;
import java.util.Date;
import java.util.Enumeration;
import javax.security.auth.x500.X500Principal;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.DERIA5String;
import org.bouncycastle.asn1.DERNull;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.DERUTF8String;
import org.bouncycastle.asn1.DERTaggedObject;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.AuthorityKeyIdentifier;
import org.bouncycastle.asn1.x509.CRLDistPoint;
import org.bouncycastle.asn1.x509.CertificatePolicies;
import org.bouncycastle.asn1.x509.DistributionPoint;
import org.bouncycastle.asn1.x509.DistributionPointName;
import org.bouncycastle.asn1.x509.ExtendedKeyUsage;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.ExtensionsGenerator;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.asn1.x509.KeyPurposeId;
import org.bouncycastle.asn1.x509.KeyUsage;
import org.bouncycastle.asn1.x509.PolicyInformation;
import org.bouncycastle.asn1.x509.SubjectKeyIdentifier;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.asn1.x509.TBSCertificate;
import org.bouncycastle.asn1.x509.Time;
import org.bouncycastle.asn1.x509.V3TBSCertificateGenerator;
import org.junit.BeforeClass;
import org.junit.Test;

/** Certificate parsing, names and extensions, on a certificate made here with Bouncy Castle. */
public class X509CertificateTest {

  /**
   * Used as both issuer and subject; two OU values and a CN with Hangul and parentheses test
   * multi-valued lookup and non-ASCII text.
   */
  private static final String DN = "C=kr,O=yessign,OU=personal4IB,OU=XYZ,CN=홍길동()0011";
  private static final Date FROM = new Date(1700000000000L);
  private static final Date TO = new Date(1900000000000L);
  /**
   * Signs every certificate in this class, so keyPair's public key verifies each of them.
   */
  private static KeyPair keyPair;
  private static byte[] der;
  /**
   * Kept so the extension test can look up each original extension value by OID.
   */
  private static ExtensionsGenerator exts;

  @BeforeClass
  public static void makeCertificate() throws Exception {
    LibraryInit.initialize("");
    KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA");
    kpg.initialize(1024);
    keyPair = kpg.generateKeyPair();

    exts = new ExtensionsGenerator();
    // Critical basicConstraints with path length 3, a form that also sets the CA flag;
    // getBasicConstraints must return that 3.
    exts.addExtension(Extension.basicConstraints, true, new org.bouncycastle.asn1.x509.BasicConstraints(3));
    // digitalSignature and nonRepudiation are bits 0 and 1 of the key usage bit string, checked
    // later as ku[0] and ku[1].
    exts.addExtension(Extension.keyUsage, true, new KeyUsage(KeyUsage.digitalSignature | KeyUsage.nonRepudiation));
    exts.addExtension(Extension.certificatePolicies, false, new CertificatePolicies(
        new PolicyInformation(new ASN1ObjectIdentifier("1.2.410.200005.1.1.4"))));
    exts.addExtension(Extension.subjectKeyIdentifier, false, new SubjectKeyIdentifier(new byte[] {1, 2, 3, 4}));
    // Key identifier, issuer name and serial number: all three optional parts of the authority key
    // identifier are present.
    exts.addExtension(Extension.authorityKeyIdentifier, false, new AuthorityKeyIdentifier(
        new byte[] {5, 6, 7}, new GeneralNames(new GeneralName(new X500Name("C=kr,O=KISA,CN=Root"))), BigInteger.TEN));
    exts.addExtension(Extension.extendedKeyUsage, false, new ExtendedKeyUsage(KeyPurposeId.id_kp_clientAuth));
    exts.addExtension(Extension.cRLDistributionPoints, false, new CRLDistPoint(new DistributionPoint[] {
        new DistributionPoint(new DistributionPointName(new GeneralNames(
            new GeneralName(GeneralName.uniformResourceIdentifier, "ldap://ds.example:389/cn=CRL1p1"))), null, null)}));
    // subjectAltName with the Korean VID otherName (identifyData) next to an e-mail name
    ASN1EncodableVector vid = new ASN1EncodableVector();
    vid.add(new DERUTF8String("홍길동"));
    ASN1EncodableVector other = new ASN1EncodableVector();
    other.add(new ASN1ObjectIdentifier("1.2.410.200004.10.1.1"));
    other.add(new DERTaggedObject(true, 0, new DERSequence(vid)));
    // The otherName is assembled by hand as an implicit [0] around the type OID and an explicit
    // [0] value sequence, and it sits next to an rfc822Name.
    exts.addExtension(Extension.subjectAlternativeName, false, new DERSequence(new org.bouncycastle.asn1.ASN1Encodable[] {
        new DERTaggedObject(false, 0, new DERSequence(other)),
        new GeneralName(GeneralName.rfc822Name, new DERIA5String("hong@example.kr"))}));

    der = sign(exts);
  }

  /**
   * Puts the extensions into a TBS certificate with a fixed serial, DN as issuer and subject, FROM
   * to TO validity and keyPair's public key. It signs the TBS DER with SHA256withRSA and joins
   * TBS, algorithm and signature bits. makeCertificate must have set keyPair first.
   */
  private static byte[] sign(ExtensionsGenerator extensions) throws Exception {
    V3TBSCertificateGenerator g = new V3TBSCertificateGenerator();
    // The same identifier, with NULL parameters, fills both the TBS signature field and the outer
    // algorithm field, which must match in a certificate.
    AlgorithmIdentifier alg = new AlgorithmIdentifier(PKCSObjectIdentifiers.sha256WithRSAEncryption, DERNull.INSTANCE);
    g.setSerialNumber(new ASN1Integer(new BigInteger("1234567890123")));
    g.setSignature(alg);
    g.setIssuer(new X500Name(DN));
    g.setSubject(new X500Name(DN));
    g.setStartDate(new Time(FROM));
    g.setEndDate(new Time(TO));
    g.setSubjectPublicKeyInfo(SubjectPublicKeyInfo.getInstance(keyPair.getPublic().getEncoded()));
    g.setExtensions(extensions.generate());
    TBSCertificate tbs = g.generateTBSCertificate();
    Signature s = Signature.getInstance("SHA256withRSA");
    s.initSign(keyPair.getPrivate());
    // The signature covers exactly the DER of the TBS part.
    s.update(tbs.getEncoded("DER"));
    return new DERSequence(new org.bouncycastle.asn1.ASN1Encodable[] {tbs, alg, new DERBitString(s.sign())})
        .getEncoded("DER");
  }

  @Test
  public void readsTheFields() throws Exception {
    X509Certificate cert = new X509Certificate(der);
    // Reported as 3, while the version field in the encoding holds 2, as X.509 numbers versions
    // from zero.
    assertEquals(3, cert.getVersion());
    assertEquals(new BigInteger("1234567890123"), cert.getSerialNumber());
    assertEquals(FROM, cert.getNotBefore());
    assertEquals(TO, cert.getNotAfter());
    // Only containment is checked, so the reported name may carry more text around the algorithm
    // name.
    assertTrue(cert.getSigAlgName(), cert.getSigAlgName().contains("SHA256withRSA"));
    assertEquals("1.2.840.113549.1.1.11", cert.getSigAlgOID());
    assertArrayEquals(keyPair.getPublic().getEncoded(), cert.getPublicKey().getEncoded());
    // getEncoded must return the exact input bytes, not a re-encoding.
    assertArrayEquals(der, cert.getEncoded());
    // Checks the signature with the certificate's own public key and throws on failure, so
    // reaching the end of the test is the pass.
    cert.verifySelf();
  }

  @Test
  public void namesReadAsTextAndEncodeBack() throws Exception {
    X509Certificate cert = new X509Certificate(der);
    Name subject = (Name) cert.getSubjectDN();
    // last RDN first, short lower-case type names: what CertUtil splits on "," and "o="
    assertEquals("cn=홍길동()0011,ou=XYZ,ou=personal4IB,o=yessign,c=kr", subject.toDisplayString());
    assertEquals("홍길동()0011", subject.getValue(ObjectID.commonName));
    // Both OU values must come back.
    assertEquals(2, subject.getValues(ObjectID.organizationalUnitName).length);
    // The name must re-encode to the DER Bouncy Castle wrote, so attribute order and string types
    // survive the parse.
    assertArrayEquals(new X500Name(DN).getEncoded("DER"), subject.getEncoded());
    // Issuer and subject were set from the same name, so the parsed names compare equal.
    assertEquals(subject, cert.getIssuerDN());
  }

  @Test
  public void extensionsDecodeAndEncodeTheirValues() throws Exception {
    X509Certificate cert = new X509Certificate(der);
    boolean[] ku = cert.getKeyUsage();
    // ku is indexed by key usage bit number: 0 digitalSignature, 1 nonRepudiation, 2
    // keyEncipherment, 5 keyCertSign.
    assertTrue(ku[0] && ku[1]);
    assertFalse(ku[2] || ku[5]);
    assertEquals(3, cert.getBasicConstraints());
    assertTrue(((BasicConstraints) cert.getExtension(BasicConstraints.OID)).isCa());
    // Both critical extensions, basicConstraints and keyUsage, are recognised, so none counts as
    // unsupported.
    assertFalse(cert.hasUnsupportedCriticalExtension());
    int n = 0;
    // Counts the extensions while checking each one: none may fall back to UnknownExtension, and
    // each must re-encode to the extnValue octets Bouncy Castle generated for its OID.
    for (Enumeration e = cert.getExtensions(); e.hasMoreElements(); n++) {
      X509BasicExtension ext = (X509BasicExtension) e.nextElement();
      assertFalse(ext.getObjectID().getOid(), ext instanceof UnknownExtension);
      byte[] original = exts.generate().getExtension(new ASN1ObjectIdentifier(ext.getObjectID().getOid()))
          .getExtnValue().getOctets();
      assertArrayEquals(ext.getName(), original, DERCoder.encode(ext.toASN1Object()));
      assertNotNull(ext.toString());
    }
    // Eight extensions were added in makeCertificate, so each was enumerated exactly once.
    assertEquals(8, n);
  }

  @Test
  public void unknownAndMalformedExtensionsAreReported() throws Exception {
    ExtensionsGenerator odd = new ExtensionsGenerator();
    // A critical extension with an OID no class handles, which must make
    // hasUnsupportedCriticalExtension true.
    odd.addExtension(new ASN1ObjectIdentifier("1.2.3.4"), true, new DEROctetString(new byte[] {9}));
    // keyUsage carrying an INTEGER instead of a BIT STRING: the OID is known but the value cannot
    // be decoded.
    odd.addExtension(Extension.keyUsage, true, new ASN1Integer(5));
    X509Certificate cert = new X509Certificate(sign(odd));
    assertTrue(cert.hasUnsupportedCriticalExtension());
    // For the malformed keyUsage, getKeyUsage returns null, while getExtension for the same OID
    // below throws.
    assertNull(cert.getKeyUsage());
    try {
      cert.getExtension(new ObjectID("2.5.29.15"));
      fail("malformed keyUsage accepted");
    } catch (X509ExtensionInitException expected) {
    }
    int unknown = 0, error = 0;
    // The enumeration still yields both: the unknown one as UnknownExtension and the malformed one
    // as ErrorExtension, one of each.
    for (Enumeration e = cert.getExtensions(); e.hasMoreElements();) {
      Object ext = e.nextElement();
      unknown += ext instanceof UnknownExtension ? 1 : 0;
      error += ext instanceof ErrorExtension ? 1 : 0;
    }
    assertEquals(1, unknown);
    assertEquals(1, error);
  }

  @Test
  public void signsACertificateThatTheJdkReads() throws Exception {
    X509Certificate parsed = new X509Certificate(der);
    // Built field by field and signed with this library, then handed to the JDK as an independent
    // reader.
    X509Certificate made = new X509Certificate();
    made.setSerialNumber(BigInteger.valueOf(7));
    made.setIssuer(parsed.getIssuerDN());
    made.setSubject(parsed.getSubjectDN());
    made.setNotBefore(FROM);
    made.setNotAfter(TO);
    made.setPublicKey(parsed.getPublicKey());
    // The parsed BasicConstraints is reused as it is; the JDK must read path length 3 from it.
    made.addExtension(parsed.getExtension(BasicConstraints.OID));
    // Signed with the private key that also signed der, so the JDK verifies it with keyPair's
    // public key.
    made.sign(AlgorithmID.sha256WithRsa, PrivateKeyInfo.decode(keyPair.getPrivate().getEncoded()));
    java.security.cert.X509Certificate jdk = (java.security.cert.X509Certificate) CertificateFactory
        .getInstance("X.509").generateCertificate(new ByteArrayInputStream(made.getEncoded()));
    jdk.verify(keyPair.getPublic());
    assertEquals(BigInteger.valueOf(7), jdk.getSerialNumber());
    // The subject must equal the DER of the original name, compared as an X500Principal.
    assertEquals(new X500Principal(new X500Name(DN).getEncoded()), jdk.getSubjectX500Principal());
    assertEquals(TO, jdk.getNotAfter());
    assertEquals(3, jdk.getBasicConstraints());
  }

  @Test
  public void tamperedSignatureFailsAndGarbageIsRefused() throws Exception {
    byte[] bad = der.clone();
    // Flips the lowest bit of the last byte, which lies inside the signature bit string, so
    // parsing still succeeds and only verification fails.
    bad[bad.length - 1] ^= 1;
    try {
      new X509Certificate(bad).verifySelf();
      fail("tampered signature verified");
    } catch (SignatureException expected) {
    }
    try {
      // A well-formed SEQUENCE holding only INTEGER 1: valid DER but not a certificate, which the
      // constructor must refuse with CertPathException.
      new X509Certificate(new byte[] {0x30, 0x03, 0x02, 0x01, 0x01});
      fail("not a certificate");
    } catch (com.normerio.hsjpki.crypto.cert.CertPathException expected) {
    }
  }
}
