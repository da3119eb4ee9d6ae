/*
 * Reads the stored test certificate and key through the wrapper classes. DataProcessor must expose
 * fixed fields of that certificate. A key loaded by CertificateLoader as a platform PrivateKey
 * must make a JDK SHA256withRSA signature that CertificateManager accepts against the same
 * certificate. LibraryInit runs once before both tests.
 */
package com.normerio.hsjpki.wrapper;

import static org.junit.Assert.*;

import com.normerio.hsjpki.cert.CertificateManager;
import com.normerio.hsjpki.cert.RsaSigner;
import com.normerio.hsjpki.cert.TestCert;

import org.junit.BeforeClass;
import org.junit.Test;

import java.security.PrivateKey;
import java.security.Signature;
import java.security.cert.X509Certificate;

/** Certificates and keys through the wrapper: DataProcessor's certificate fields, CertificateLoader's platform key and certificate. */
public class LoadersTest {

    /**
     * getBytes() uses the default charset, so the signed and the verified bytes match within one
     * run.
     */
    private static final byte[] DATA = "원문".getBytes();

    @BeforeClass
    public static void init() {
        LibraryInit.initialize("");
    }

    @Test
    public void dataProcessorReadsTheCertificate() throws Exception {
        DataProcessor dp = new DataProcessor();
        // Before loadData the text is empty, not null.
        assertEquals("", dp.getText());
        assertTrue(dp.loadData(TestCert.bytes("signCert.der")));
        assertEquals("TestUser()0012345678", dp.getText());
        assertEquals("yessignCA Test", dp.getMeta());
        assertEquals("1.2.410.200004.5.1.1.5", dp.getHeader());
        assertEquals("2035-12-31", dp.getFooter());
    }

    @Test
    public void platformKeyAndCertificateWorkWithTheLibrary() throws Exception {
        X509Certificate cert = CertificateLoader.loadX509File(TestCert.path("signCert.der"));
        assertTrue(cert.getIssuerX500Principal().getName().contains("O=yessign"));
        PrivateKey key = CertificateLoader.loadPrivateKeyFromFile(TestCert.path("signPri.key"), TestCert.password());

        Signature platform = Signature.getInstance("SHA256withRSA");
        platform.initSign(key);
        platform.update(DATA);
        CertificateManager cm = new CertificateManager();
        assertTrue(cm.loadCertificateFromBytes(TestCert.bytes("signCert.der")));
        // The JDK signature is checked by the library's own verifier using the certificate loaded
        // from the same file.
        assertTrue(cm.verifySignatureWithAlgorithm(RsaSigner.ALG_SHA256_RSA, DATA, platform.sign()));
    }
}
