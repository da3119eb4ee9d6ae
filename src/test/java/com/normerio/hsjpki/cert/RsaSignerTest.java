/*
 * Checks RsaSigner and the key classes on the test key pair. It covers decrypting signPri.key and
 * matching it to the certificate, changing the key's password, reading a PBES2-encrypted copy, and
 * importing a plain key. It also covers signing with verification through CertificateManager, the
 * VID check that gives back the R value, and public-key encryption. A wrong key password throws
 * BadPaddingException, while the other failures return null or false and set getErrorMessage.
 */
package com.normerio.hsjpki.cert;

import static org.junit.Assert.*;

import com.normerio.hsjpki.crypto.BadPaddingException;
import com.normerio.hsjpki.crypto.provider.rsa.RSAPrivateKey;
import com.normerio.hsjpki.crypto.provider.rsa.RSAPublicKey;
import com.normerio.hsjpki.pki.asn1.AlgorithmID;
import com.normerio.hsjpki.pki.asn1.DERCoder;
import com.normerio.hsjpki.pki.pkcs.EncPrivateKeyInfo;
import com.normerio.hsjpki.pki.x509.X509Certificate;
import com.normerio.hsjpki.wrapper.LibraryInit;
import com.normerio.hsjpki.wrapper.PkiUtil;

import org.junit.BeforeClass;
import org.junit.Test;

import java.math.BigInteger;
import java.security.SecureRandom;

/** Private key, signatures, VID/R value and public-key encryption on the test certificate. */
public class RsaSignerTest {

    private static final byte[] DATA = "세금계산서 원문".getBytes();

    @BeforeClass
    public static void init() {
        LibraryInit.initialize("");
    }

    private static RsaSigner loadedSigner() throws Exception {
        RsaSigner signer = new RsaSigner();
        // loadKeyFromFile takes a file path rather than bytes; a false result fails the test here.
        assertTrue(signer.loadKeyFromFile(TestCert.path("signPri.key"), TestCert.password()));
        return signer;
    }

    private static CertificateManager certificate() throws Exception {
        CertificateManager cm = new CertificateManager();
        assertTrue(cm.loadCertificateFromBytes(TestCert.bytes("signCert.der")));
        return cm;
    }

    @Test
    public void decryptsTheKeyAndMatchesTheCertificate() throws Exception {
        RSAPrivateKey key = (RSAPrivateKey) loadedSigner().getKey();
        BigInteger modulus = ((RSAPublicKey) new X509Certificate(TestCert.bytes("signCert.der"))
                .getPublicKey()).getModulus();
        // Equal moduli show that the decrypted key belongs to the certificate's public key.
        assertEquals(modulus, key.getModulus());
        // The extra data is the value that verifyVid returns as R; in this key it is 20 bytes
        // long.
        assertEquals(20, key.getExtraData().length);
    }

    @Test(expected = BadPaddingException.class)
    public void refusesAWrongPassword() throws Exception {
        // A wrong password is not reported through a false result; the exception propagates.
        new RsaSigner().loadKeyFromFile(TestCert.path("signPri.key"), "wrong-password");
    }

    @Test
    public void changesThePasswordKeepingTheRValue() throws Exception {
        EncPrivateKeyInfo info = new EncPrivateKeyInfo(TestCert.bytes("signPri.key"));
        byte[] r = ((RSAPrivateKey) info.decrypt(TestCert.password().toCharArray())).getExtraData();
        // The key is re-encrypted under the new password with pbeWithSha1AndSeed and a fresh
        // random source.
        info.encrypt("new-password".toCharArray(), AlgorithmID.pbeWithSha1AndSeed, new SecureRandom());
        // The changed key is re-encoded to DER so that it is read back from bytes, as a key file
        // would be.
        byte[] changed = DERCoder.encode(info.toAsn1());

        RSAPrivateKey key = (RSAPrivateKey) new EncPrivateKeyInfo(changed).decrypt("new-password".toCharArray());
        // The R value stored with the key survives the password change.
        assertArrayEquals(r, key.getExtraData());
        try {
            // The old password must now throw BadPaddingException; if it does not, fail ends the
            // test.
            new EncPrivateKeyInfo(changed).decrypt(TestCert.password().toCharArray());
            fail("the old password still opens the key");
        } catch (BadPaddingException expected) {
        }
    }

    @Test
    public void decryptsAPbes2Key() throws Exception {
        // The same key in PBES2 form must give the same modulus as signPri.key under the same
        // password.
        RSAPrivateKey pbes2 = (RSAPrivateKey) new EncPrivateKeyInfo(TestCert.bytes("pbes2Pri.key"))
                .decrypt(TestCert.password().toCharArray());
        assertEquals(((RSAPrivateKey) loadedSigner().getKey()).getModulus(), pbes2.getModulus());
    }

    @Test
    public void importsAPlainKey() throws Exception {
        RsaSigner signer = new RsaSigner();
        // The plain key is accepted with an arbitrary password.
        assertTrue(signer.importKey(TestCert.plainKey(), "any-password"));
        assertNotNull(signer.getKey());
    }

    @Test
    public void signsAndVerifies() throws Exception {
        String signature = loadedSigner().signBase64(RsaSigner.ALG_SHA256_RSA, DATA);
        CertificateManager cm = certificate();
        assertTrue(cm.verifySignatureBase64(RsaSigner.ALG_SHA256_RSA, DATA, signature));

        byte[] tampered = PkiUtil.base64DecodeBytes(signature);
        // Flipping one bit of the raw signature must make verification fail.
        tampered[10] ^= 1;
        assertFalse(cm.verifySignatureWithAlgorithm(RsaSigner.ALG_SHA256_RSA, DATA, tampered));
        // The untouched signature must also fail against different text.
        assertFalse(cm.verifySignatureBase64(RsaSigner.ALG_SHA256_RSA, "다른 원문".getBytes(), signature));
    }

    @Test
    public void signsWithTheCertificatesHash() throws Exception {
        String signature = new RsaSigner().signWithCert(DATA, TestCert.bytes("signPri.key"), TestCert.password(),
                TestCert.bytes("signCert.der"));
        assertTrue(certificate().verifyRsaSignature(signature, DATA, TestCert.bytes("signCert.der")));
    }

    @Test
    public void checksTheVidAndGivesTheRValue() throws Exception {
        RsaSigner signer = new RsaSigner();
        // The correct IDN returns the R value, which must equal the extra data of the decrypted
        // key.
        byte[] r = signer.verifyVid(TestCert.bytes("signPri.key"), TestCert.password(), TestCert.idn().getBytes(),
                TestCert.bytes("signCert.der"));
        assertArrayEquals(((RSAPrivateKey) loadedSigner().getKey()).getExtraData(), r);
        // signCertBase64 with the same inputs returns that R value in Base64.
        assertEquals(PkiUtil.base64Encode(r), signer.signCertBase64(TestCert.bytes("signPri.key"),
                TestCert.password(), TestCert.idn().getBytes(), TestCert.bytes("signCert.der")));
    }

    @Test
    public void refusesAnotherIdn() throws Exception {
        RsaSigner signer = new RsaSigner();
        // Another IDN gives null and sets the VID error message.
        assertNull(signer.verifyVid(TestCert.bytes("signPri.key"), TestCert.password(), "9999999999".getBytes(),
                TestCert.bytes("signCert.der")));
        assertEquals("본인확인(VID) 검증에 실패했습니다.", signer.getErrorMessage());
    }

    @Test
    public void encryptsWithTheCertificateAndDecryptsWithTheKey() throws Exception {
        byte[] secret = "session key 0123".getBytes();
        byte[] encrypted = certificate().encryptWithPublicKey(secret);
        // Text encrypted with the certificate's public key must come back unchanged through
        // decryptRaw with the private key.
        assertArrayEquals(secret, loadedSigner().decryptRaw(encrypted));
    }

    @Test
    public void reportsBadPaddingOnDecrypt() throws Exception {
        RsaSigner signer = loadedSigner();
        byte[] encrypted = certificate().encryptWithPublicKey("x".getBytes());
        // Changing the last byte of the ciphertext breaks the padding after decryption, so
        // decryptRaw returns null and sets the padding message.
        encrypted[encrypted.length - 1] ^= 1;
        assertNull(signer.decryptRaw(encrypted));
        assertEquals("패딩이 올바르지 않습니다.", signer.getErrorMessage());
    }
}
