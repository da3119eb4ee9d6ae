/*
 * Builds a CRL with X509CRL, signs it with a fresh JDK RSA key and has the JDK's
 * CertificateFactory parse and verify it, so the encoding is checked by an independent reader. A
 * copy parsed by X509CRL must then report the same to-be-signed bytes, signature and extensions.
 * Finally that copy decodes the stored ca.crl. Its revoked list and extensions are then those of
 * ca.crl alone, with nothing left from the CRL made here.
 */
package com.normerio.hsjpki.pki.x509;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.normerio.hsjpki.cert.TestCert;
import com.normerio.hsjpki.pki.asn1.AlgorithmID;
import com.normerio.hsjpki.pki.asn1.DERCoder;
import com.normerio.hsjpki.pki.asn1.INTEGER;
import com.normerio.hsjpki.pki.pkcs.PrivateKeyInfo;
import com.normerio.hsjpki.pki.x509.exts.CRLNumber;
import com.normerio.hsjpki.wrapper.LibraryInit;

import java.io.ByteArrayInputStream;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.cert.CertificateFactory;
import java.util.Date;

import org.junit.Test;

/** A CRL signed here with X509CRL, read back and compared with the JDK's reading of it. */
public class X509CRLTest {

  @Test
  public void partsExtensionsAndADecodeOfAnotherCrl() throws Exception {
    LibraryInit.initialize("");
    KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA");
    kpg.initialize(1024);
    KeyPair keyPair = kpg.generateKeyPair();
    byte[] caCrl = TestCert.bytes("ca.crl");

    X509CRL made = new X509CRL();
    // Only the issuer name is taken from the stored CRL; the signing key is the fresh one
    // generated above.
    made.setIssuer(new X509CRL(caCrl).getIssuerDN());
    // Fixed millisecond values keep the encoded times independent of when the test runs.
    made.setThisUpdate(new Date(1700000000000L));
    made.setNextUpdate(new Date(1900000000000L));
    made.setSigAlgorithm(AlgorithmID.sha256WithRsa);
    made.addRevoked(new RevokedCertificate(BigInteger.valueOf(77), new Date(1700000000000L)));
    CRLNumber number = new CRLNumber();
    number.init(new INTEGER(5));
    made.addExtension(number);
    // The JDK private key reaches this library's PrivateKeyInfo through its PKCS#8 encoding.
    made.sign(PrivateKeyInfo.decode(keyPair.getPrivate().getEncoded()));

    // Both readers parse the bytes from encodeTbs as a complete signed CRL.
    X509CRL crl = new X509CRL(made.encodeTbs());
    java.security.cert.X509CRL jdk = (java.security.cert.X509CRL) CertificateFactory.getInstance("X.509")
        .generateCRL(new ByteArrayInputStream(made.encodeTbs()));
    // Throws unless the signature matches under the public half of the key that signed.
    jdk.verify(keyPair.getPublic());
    assertArrayEquals(jdk.getTBSCertList(), crl.getTbsCertList());
    assertArrayEquals(jdk.getSignature(), crl.getSignature());
    assertArrayEquals(new byte[] {5, 0}, crl.getSigAlgParams()); // sha256WithRSA's NULL parameters

    assertTrue(crl.getExtensionOIDs().contains(CRLNumber.OID));
    // Exactly one extension, since only the CRL number was added.
    assertEquals(1, crl.getExtensionOIDs().size());
    assertFalse(crl.hasCriticalExtension());
    assertTrue(crl.hasExtension(CRLNumber.OID));
    assertTrue(crl.hasExtension(CRLNumber.OID));

    // ca.crl is a version 1 CRL without extensions that revokes only 1A2B3C02.
    crl.decode(DERCoder.decode(caCrl));
    assertEquals(1, crl.getVersion());
    assertEquals(0, crl.getExtensionCount());
    // Serial 77 belonged to the CRL made above; its absence shows that the earlier revoked list
    // was dropped.
    assertFalse(crl.containsSerial(BigInteger.valueOf(77)));
    assertTrue(crl.containsSerial(new BigInteger("1A2B3C02", 16)));
  }
}
