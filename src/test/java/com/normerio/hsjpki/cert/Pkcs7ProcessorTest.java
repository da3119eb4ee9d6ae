/*
 * Round-trips content through PKCS#7 and CMS structures: signed data, data enveloped to the
 * certificate's key, and data both signed and enveloped. One processor produces each structure,
 * and a fresh Pkcs7Processor or CmsProcessor verifies or opens it and then exposes the content and
 * the embedded certificates. Enveloped forms need the plain key and its password to open.
 * Malformed Base64 and an unusable key show up as a false result, not an exception, and a failed
 * open leaves getContent null.
 */
package com.normerio.hsjpki.cert;

import static org.junit.Assert.*;

import com.normerio.hsjpki.pki.asn1.ConSpec;
import com.normerio.hsjpki.pki.asn1.DERCoder;
import com.normerio.hsjpki.pki.asn1.ObjectID;
import com.normerio.hsjpki.pki.asn1.SEQUENCE;
import com.normerio.hsjpki.pki.pkcs.EncPrivateKeyInfo;
import com.normerio.hsjpki.wrapper.LibraryInit;
import com.normerio.hsjpki.wrapper.PkiUtil;

import org.junit.BeforeClass;
import org.junit.Test;

/** SignedData and enveloped / signed-and-enveloped data through Pkcs7Processor and CmsProcessor. */
public class Pkcs7ProcessorTest {

    /**
     * Both the encoding and the comparison use the same getBytes call, so the platform charset
     * does not affect the assertions.
     */
    private static final byte[] CONTENT = "<TaxInvoice>전자세금계산서</TaxInvoice>".getBytes();

    @BeforeClass
    public static void init() {
        LibraryInit.initialize("");
    }

    @Test
    public void signsAndVerifiesSignedData() throws Exception {
        Pkcs7Processor p7 = new Pkcs7Processor();
        String signed = p7.signDataBase64(TestCert.plainKey(), TestCert.password(), TestCert.bytes("signCert.der"),
                CONTENT);
        // Null key and password are enough for plain signed data, since verifying it needs only
        // the embedded certificate.
        assertTrue(p7.verifyPkcs7(signed, null, null));
        assertArrayEquals(CONTENT, p7.getContent());
        // The signer's certificate is the only one embedded.
        assertEquals(1, p7.getCertificates().size());
    }

    @Test
    public void refusesATamperedSignedData() throws Exception {
        CmsProcessor cms = new CmsProcessor();
        // Here the private key is decrypted beforehand from signPri.key, not passed as the plain
        // key.
        byte[] signed = cms.createSignedData(
                new EncPrivateKeyInfo(TestCert.bytes("signPri.key")).decrypt(TestCert.password().toCharArray()),
                TestCert.bytes("signCert.der"), CONTENT);
        assertTrue(cms.verifySignedData(signed));
        assertArrayEquals(CONTENT, cms.getContent());

        signed[signed.length - 5] ^= 1;   // inside the signature value
        // A fresh processor is used so that no state from the successful verification above
        // carries over.
        assertFalse(new CmsProcessor().verifySignedData(signed));
    }

    @Test
    public void envelopesAndOpens() throws Exception {
        Pkcs7Processor p7 = new Pkcs7Processor();
        // Only the certificate is needed to envelope; opening then needs its private key.
        String enveloped = p7.envelopeDataBase64(TestCert.bytes("signCert.der"), CONTENT);
        Pkcs7Processor reader = new Pkcs7Processor();
        assertTrue(reader.verifyPkcs7(enveloped, TestCert.plainKey(), TestCert.password()));
        assertArrayEquals(CONTENT, reader.getContent());
        // a key that cannot be imported opens nothing
        assertFalse(reader.verifyPkcs7(enveloped, "no key".getBytes(), TestCert.password()));
        // The failed open clears the content left by the successful open just before it on the
        // same reader.
        assertNull(reader.getContent());
    }

    @Test
    public void signsEnvelopesAndOpens() throws Exception {
        Pkcs7Processor p7 = new Pkcs7Processor();
        // No password is passed when sealing, but the reader still needs one to open the result.
        String sealed = p7.signAndEnvelopeBase64(TestCert.plainKey(), TestCert.bytes("signCert.der"), CONTENT);
        Pkcs7Processor reader = new Pkcs7Processor();
        assertTrue(reader.verifyPkcs7(sealed, TestCert.plainKey(), TestCert.password()));
        assertArrayEquals(CONTENT, reader.getContent());
        assertEquals(1, reader.getCertificates().size());
    }

    @Test
    public void cmsSignsAndEnvelopes() throws Exception {
        // CmsProcessor's output must be readable by Pkcs7Processor, so the two classes produce the
        // same format.
        String sealed = new CmsProcessor().createSignedEnvelopedBase64(TestCert.plainKey(),
                TestCert.bytes("signCert.der"), CONTENT);
        Pkcs7Processor reader = new Pkcs7Processor();
        assertTrue(reader.verifyPkcs7(sealed, TestCert.plainKey(), TestCert.password()));
        assertArrayEquals(CONTENT, reader.getContent());
    }

    @Test
    public void cmsOpensSignedEnvelopedContentOverTenKilobytes() throws Exception {
        // 4000 NUL characters, each replaced by a 7-syllable word of 3 UTF-8 bytes per syllable,
        // give 4000 × 21 = 84000 bytes.
        byte[] big = new String(new char[4000]).replace("\0", "전자세금계산서").getBytes("UTF-8");
        CmsProcessor cms = new CmsProcessor();
        byte[] sealed = cms.createSignedEnvelopedData(TestCert.plainKey(), TestCert.bytes("signCert.der"), big);
        // createSignedEnvelopedData returns the bare structure, but verifyContentInfo expects a
        // ContentInfo, so one is built by hand: the type OID plus the content under context tag 0.
        SEQUENCE contentInfo = new SEQUENCE();
        contentInfo.addComponent(ObjectID.pkcs7SignedAndEnvelopedData);
        contentInfo.addComponent(new ConSpec(0, DERCoder.decode(sealed)));
        assertTrue(cms.verifyContentInfo(DERCoder.encode(contentInfo), TestCert.plainKey(), TestCert.password()));
        assertArrayEquals(big, cms.getContent());
    }

    @Test
    public void refusesBadBase64() throws Exception {
        Pkcs7Processor p7 = new Pkcs7Processor();
        // Malformed Base64 gives false rather than an exception.
        assertFalse(p7.verifyPkcs7("@@not base64@@", null, null));
    }

    @Test
    public void rfc3852PathsStayGatedByTheLicence() throws Exception {
        CmsProcessor cms = new CmsProcessor();
        try {
            // Both calls must throw, and each exception's message must equal the string asserted
            // below.
            cms.createEnvelopedData(TestCert.bytes("signCert.der"), CONTENT, 0);
            fail("RFC 3852 enveloped data without the licence option");
        } catch (Exception expected) {
            assertEquals("a", expected.getMessage());
        }
        try {
            cms.verify(PkiUtil.base64Encode(CONTENT), TestCert.plainKey(), TestCert.password());
            fail("RFC 3852 verify without the licence option");
        } catch (Exception expected) {
            assertEquals("a", expected.getMessage());
        }
    }
}
