/*
 * Checks CertificateManager against the test certificate files that TestCert provides: field
 * parsing, date, CA and CRL validation, chain verification, and PEM encoding. Tests that need a CA
 * call placeCa, which copies caCert.der and a chosen CRL into PKI_DIR under fixed names. A lock
 * file in the temp directory keeps concurrent runs from sharing those files. After each test the
 * files and their parent directories are deleted, and only then is the lock released. LibraryInit
 * runs once per class, before any manager is created.
 */
package com.normerio.hsjpki.cert;

import static org.junit.Assert.*;

import com.normerio.hsjpki.crypto.collection.VectorSet;
import com.normerio.hsjpki.pki.x509.X509Certificate;
import com.normerio.hsjpki.wrapper.LibraryInit;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import java.io.File;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;

/** Parsing, validity/chain/CRL and PEM through CertificateManager on the test certificate. */
public class CertificateManagerTest {

    /** Where the configured CA entries (cert.properties) and CertificateManager's CRL path point. */
    private static final File PKI_DIR = new File("classes/examples/pki");

    /** PKI_DIR lies under the working directory, which test runs started at the same time share. */
    private FileLock lock;

    /**
     * Runs once for the class, before any test creates a CertificateManager or X509Certificate.
     */
    @BeforeClass
    public static void init() {
        LibraryInit.initialize("");
    }

    @Before
    public void lockCaFiles() throws Exception {
        // lock() blocks until no other process holds the lock; the returned FileLock is kept so
        // that @After can release it by closing its channel.
        lock = FileChannel.open(Paths.get(System.getProperty("java.io.tmpdir"), "hsjpki-examples-pki.lock"),
                StandardOpenOption.CREATE, StandardOpenOption.WRITE).lock();
    }

    @After
    public void removeCaFiles() throws Exception {
        // Deletes the files whether or not the test placed them; File.delete simply returns false
        // when they are absent.
        new File(PKI_DIR, "caCert.der").delete();
        new File(PKI_DIR, "test.crl").delete();
        // Walks upward from pki through examples to classes; File.delete removes a directory only
        // if it is empty, so directories that hold other files stay. The loop ends when the parent
        // becomes null or the path reaches ".".
        for (File d = PKI_DIR; d != null && !d.getPath().equals("."); d = d.getParentFile())
            d.delete();
        // The lock is released last, so a waiting run never sees this test's CA or CRL files.
        lock.channel().close();
    }

    /**
     * Asserting the load here makes a test fail at the load step if parsing fails, rather than
     * later at a getter.
     */
    private static CertificateManager load(String name) throws Exception {
        CertificateManager cm = new CertificateManager();
        assertTrue(cm.loadCertificateFromBytes(TestCert.bytes(name)));
        return cm;
    }

    /**
     * The CRL is copied under the fixed name test.crl, so tests choose between ca.crl and
     * revoked.crl without the configuration changing; REPLACE_EXISTING allows a second call within
     * one test.
     */
    private static void placeCa(String crl) throws Exception {
        PKI_DIR.mkdirs();
        Files.copy(Paths.get(TestCert.path("caCert.der")), new File(PKI_DIR, "caCert.der").toPath(),
                StandardCopyOption.REPLACE_EXISTING);
        Files.copy(Paths.get(TestCert.path(crl)), new File(PKI_DIR, "test.crl").toPath(),
                StandardCopyOption.REPLACE_EXISTING);
    }

    @Test
    public void parsesTheCertificateFields() throws Exception {
        CertificateManager cm = load("signCert.der");
        assertEquals("TestUser()0012345678", cm.getSubjectCommonName());
        assertEquals("yessignCA Test", cm.getIssuerCommonName());
        assertEquals("1.2.410.200004.5.1.1.5", cm.getPolicyOid(0));
        assertEquals(0x1A2B3C01, cm.getSerialNumberInt());
        // Only the first key-usage flag is checked.
        assertTrue(cm.getKeyUsage()[0]);
        assertTrue(cm.getSignatureAlgorithm().toUpperCase().contains("SHA256"));
        assertTrue(cm.getNotBefore().before(cm.getNotAfter()));
        // A separate instance checks that parseCertificateBytes yields the same subject as
        // loadCertificateFromBytes.
        CertificateManager parsed = new CertificateManager();
        assertTrue(parsed.parseCertificateBytes(TestCert.bytes("signCert.der")));
        assertEquals("TestUser()0012345678", parsed.getSubjectCommonName());
    }

    @Test
    public void refusesBytesThatAreNoCertificate() throws Exception {
        CertificateManager cm = new CertificateManager();
        assertFalse(cm.loadCertificateFromBytes("not a certificate".getBytes()));
    }

    @Test
    public void validatesDatesCaAndCrl() throws Exception {
        placeCa("ca.crl");
        // The same call with revoked.crl in place returns 1, so this 0 shows that the dates, CA
        // and this CRL all pass.
        assertEquals(0, load("signCert.der").validate(1));
    }

    @Test
    public void refusesAnExpiredCertificate() throws Exception {
        CertificateManager cm = load("expiredCert.der");
        // No CA is placed here, so the failure and its message come from the dates of
        // expiredCert.der.
        assertEquals(1, cm.validate(0));
        assertEquals("인증서의 유효기간이 아닙니다.", cm.getErrorMessage());
    }

    @Test
    public void refusesARevokedCertificate() throws Exception {
        placeCa("revoked.crl");
        CertificateManager cm = load("signCert.der");
        // The certificate and call match validatesDatesCaAndCrl; only the CRL differs, so the 1
        // and the message come from revocation.
        assertEquals(1, cm.validate(1));
        assertEquals("폐지된 인증서입니다.", cm.getErrorMessage());
    }

    /**
     * The names give the chain order passed to verifyChain, leaf first in the successful case.
     */
    private static VectorSet chain(String... names) throws Exception {
        VectorSet chain = new VectorSet();
        for (String name : names)
            chain.add(new X509Certificate(TestCert.bytes(name)));
        return chain;
    }

    @Test
    public void verifiesTheChainToTheConfiguredCa() throws Exception {
        placeCa("ca.crl");
        assertEquals(0, new CertificateManager().verifyChain(chain("signCert.der", "caCert.der")));
        // a second make-cert.sh run: another CA under the same name, which the configuration does not name
        assertEquals(1, new CertificateManager().verifyChain(chain("other/signCert.der", "other/caCert.der")));

        CertificateManager cm = new CertificateManager();
        // The same two certificates in reverse order fail, and the failure sets the error message.
        assertEquals(1, cm.verifyChain(chain("caCert.der", "signCert.der")));
        assertEquals("인증서 경로 검증에 실패했습니다.", cm.getErrorMessage());
    }

    @Test
    public void pemRoundTrip() throws Exception {
        byte[] der = TestCert.bytes("signCert.der");
        CertificateManager cm = new CertificateManager();
        String pem = cm.encodePem(der);
        // trim is applied to the start only; endsWith on the untrimmed text requires that
        // encodePem adds no trailing newline.
        assertTrue(pem.trim().startsWith("-----BEGIN CERTIFICATE-----"));
        assertTrue(pem.endsWith("-----END CERTIFICATE-----"));
        // Decoding must give back the exact DER bytes.
        assertArrayEquals(der, cm.decodePem(pem));
    }

    @Test
    public void refusesBadBase64InPem() throws Exception {
        // A body that is not Base64 yields null rather than an exception.
        assertNull(new CertificateManager().decodePem("-----BEGIN CERTIFICATE-----\n@@@@!!!!\n-----END CERTIFICATE-----"));
    }
}
