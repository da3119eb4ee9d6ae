/*
 * Exercises the RSA key factory, signature engine and two cipher paddings of the provider
 * registered as "hsjpki", on two 1024-bit key pairs made once for the whole class. generateKeys
 * registers the provider before any getInstance call. It also leaves keys and otherKeys in static
 * fields that the tests only read, so the tests do not depend on one another's order. Each test
 * pairs a round trip that must succeed with inputs that must be refused: changed data, a shortened
 * block, or a block opened with the wrong key or the wrong key half.
 */
package com.normerio.hsjpki.crypto.provider.rsa;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.normerio.hsjpki.common.util.HsjpkiProvider;
import com.normerio.hsjpki.crypto.BadPaddingException;
import com.normerio.hsjpki.crypto.CipherWrapper;
import com.normerio.hsjpki.crypto.KeyFactory2;
import com.normerio.hsjpki.crypto.KeyPair;
import com.normerio.hsjpki.crypto.KeyPairGenerator;
import com.normerio.hsjpki.crypto.PrivateKey2;
import com.normerio.hsjpki.crypto.PublicKey2;
import com.normerio.hsjpki.crypto.Security;
import com.normerio.hsjpki.crypto.SignatureEngine;
import com.normerio.hsjpki.crypto.SignatureException;
import com.normerio.hsjpki.crypto.spec.RSAPrivateCrtKeySpec;
import com.normerio.hsjpki.crypto.spec.X509EncodedKeySpec;

import java.nio.charset.StandardCharsets;

import org.junit.BeforeClass;
import org.junit.Test;

public class RSAProviderTest {
    /**
     * Key pair that signs, encrypts and decrypts in every test.
     */
    private static KeyPair keys;
    /**
     * Second pair from the same generator, used only as the wrong key, where verification or
     * decryption must fail.
     */
    private static KeyPair otherKeys;

    @BeforeClass
    public static void generateKeys() throws Exception {
        // Registers the provider so that the getInstance calls naming "hsjpki", here and in every
        // test, can find it.
        Security.addProvider(new HsjpkiProvider());
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA", "hsjpki");
        // A 1024-bit modulus makes every RSA block 128 bytes; the length assertion in the PKCS#1
        // test rests on this size.
        generator.initialize(1024);
        keys = generator.generateKeyPair();
        otherKeys = generator.generateKeyPair();
    }

    @Test
    public void keyFactoryRoundTripsPrivateAndPublicKeys() throws Exception {
        KeyFactory2 factory = KeyFactory2.getInstance("RSA", "hsjpki");
        // The private key goes out as CRT components and comes back through generatePrivate; equal
        // encodings show no component was lost on the way.
        RSAPrivateCrtKeySpec crt = (RSAPrivateCrtKeySpec) factory.getKeySpec(keys.getPrivate(), RSAPrivateCrtKeySpec.class);
        PrivateKey2 privateKey = factory.generatePrivate(crt, null);
        assertArrayEquals(keys.getPrivate().getEncoded(), privateKey.getEncoded());

        X509EncodedKeySpec x509 = (X509EncodedKeySpec) factory.getKeySpec(keys.getPublic(), X509EncodedKeySpec.class);
        PublicKey2 publicKey = factory.generatePublic(x509);
        // The public key is compared by modulus only, after a trip through its X.509 encoding.
        assertEquals(((RSAPublicKey) keys.getPublic()).getModulus(), ((RSAPublicKey) publicKey).getModulus());
    }

    @Test
    public void signatureVerifiesOnlyTheSignedData() throws Exception {
        byte[] data = "tax invoice".getBytes(StandardCharsets.UTF_8);
        SignatureEngine signer = SignatureEngine.getInstance("SHA256WithRSA", "hsjpki");
        signer.initSign(keys.getPrivate());
        signer.update(data);
        byte[] signature = signer.sign();

        SignatureEngine verifier = SignatureEngine.getInstance("SHA256WithRSA", "hsjpki");
        verifier.initVerify(keys.getPublic());
        verifier.update(data);
        assertTrue(verifier.verify(signature));
        // This text differs from the signed one only in the case of its last letter, and
        // verification must fail.
        verifier.update("tax invoicE".getBytes(StandardCharsets.UTF_8));
        assertFalse(verifier.verify(signature));
        // under another key the signature block does not even decrypt to PKCS#1 type 1
        verifier.initVerify(otherKeys.getPublic());
        verifier.update(data);
        // Here returning false is not enough: verify must throw SignatureException.
        try {
            verifier.verify(signature);
            fail("SignatureException expected");
        } catch (SignatureException expected) {
        }
    }

    @Test
    public void pkcs1EncryptionRoundTripsAndRejectsBadBlocks() throws Exception {
        byte[] secret = "session key".getBytes(StandardCharsets.UTF_8);
        CipherWrapper cipher = CipherWrapper.getInstance("RSA", "hsjpki");
        cipher.init(CipherWrapper.ENCRYPT_MODE, keys.getPublic());
        byte[] encrypted = cipher.doFinal(secret);
        // PKCS#1 v1.5 output is as long as the modulus, so the 11-byte secret still gives 1024 / 8
        // = 128 bytes.
        assertEquals(128, encrypted.length);

        cipher.init(CipherWrapper.DECRYPT_MODE, keys.getPrivate());
        assertArrayEquals(secret, cipher.doFinal(encrypted));

        // Dropping the last byte leaves 127 bytes, one short of the modulus length, and this must
        // end in a padding error.
        assertBadPadding(cipher, java.util.Arrays.copyOf(encrypted, 127));
        // Decrypting under the other pair's private key must also end in a padding error.
        cipher.init(CipherWrapper.DECRYPT_MODE, otherKeys.getPrivate());
        assertBadPadding(cipher, encrypted);
        // a block of type 2 opened with the public key
        cipher.init(CipherWrapper.DECRYPT_MODE, keys.getPublic());
        assertBadPadding(cipher, encrypted);
    }

    @Test
    public void oaepRoundTripsAndRejectsAnotherKey() throws Exception {
        byte[] secret = "session key".getBytes(StandardCharsets.UTF_8);
        CipherWrapper cipher = CipherWrapper.getInstance("RSA-OAEP", "hsjpki");
        cipher.init(CipherWrapper.ENCRYPT_MODE, keys.getPublic());
        byte[] encrypted = cipher.doFinal(secret);

        cipher.init(CipherWrapper.DECRYPT_MODE, keys.getPrivate());
        assertArrayEquals(secret, cipher.doFinal(encrypted));
        // For OAEP only the wrong-key case is tried; the shortened-block and public-key cases are
        // covered for PKCS#1 only.
        cipher.init(CipherWrapper.DECRYPT_MODE, otherKeys.getPrivate());
        assertBadPadding(cipher, encrypted);
    }

    /**
     * Passes only when doFinal throws BadPaddingException: a returned result reaches fail, and any
     * other exception is not caught and so fails the test as an error.
     */
    private static void assertBadPadding(CipherWrapper cipher, byte[] input) throws Exception {
        try {
            cipher.doFinal(input);
            fail("BadPaddingException expected");
        } catch (BadPaddingException expected) {
        }
    }
}
