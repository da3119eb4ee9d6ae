/*
 * Checks SymmetricCipher's encryption and decryption for SEED in the CBC, ECB, CFB and OFB modes,
 * for 3DES in CBC, and for RC4. It also checks the library's own HmacSHA1 and how bad padding and
 * incomplete blocks are reported. The cipher helper configures each cipher with PKCS5 padding.
 * Results are compared either with fixed Base64 ciphertexts or with Bouncy Castle's JCE cipher run
 * on the same key, IV and text. Decryption failures return null and leave a message in getError.
 */
package com.normerio.hsjpki.cert;

import static org.junit.Assert.*;

import com.normerio.hsjpki.crypto.provider.key.RawSecretKey;
import com.normerio.hsjpki.wrapper.LibraryInit;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.junit.BeforeClass;
import org.junit.Test;

import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/** Symmetric ciphers through SymmetricCipher; expected values made with openssl enc or Bouncy Castle's own cipher. */
public class SymmetricCipherTest {

    /**
     * 16 bytes each, matching SEED's 128-bit key and 16-byte block.
     */
    private static final byte[] SEED_KEY = "0123456789abcdef".getBytes();
    private static final byte[] SEED_IV = "fedcba9876543210".getBytes();
    /**
     * 10 bytes pad to one 16-byte block, which gives a 24-character Base64 ciphertext ending in
     * "==".
     */
    private static final byte[] TEXT = "hello SEED".getBytes();

    @BeforeClass
    public static void init() {
        LibraryInit.initialize("");
    }

    private static SymmetricCipher cipher(String algorithm, String mode, byte[] key, byte[] iv) throws Exception {
        SymmetricCipher cipher = new SymmetricCipher();
        // Every cipher in this class uses PKCS5 padding, including the feedback modes and RC4.
        cipher.configure(algorithm, mode, SymmetricCipher.PADDING_PKCS5, key, iv);
        return cipher;
    }

    @Test
    public void seedCbcMatchesTheStandard() throws Exception {
        SymmetricCipher seed = cipher(SymmetricCipher.ALGORITHM_SEED, SymmetricCipher.MODE_CBC, SEED_KEY, SEED_IV);
        assertEquals("rA015K3hHjZNB+Al8oP3cA==", seed.encryptToBase64(TEXT));
        assertArrayEquals(TEXT, seed.decryptBase64("rA015K3hHjZNB+Al8oP3cA=="));
    }

    @Test
    public void seedEcbTakesNoIv() throws Exception {
        // The same key and text without an IV give a different ciphertext from CBC.
        SymmetricCipher seed = cipher(SymmetricCipher.ALGORITHM_SEED, SymmetricCipher.MODE_ECB, SEED_KEY, null);
        assertEquals("nWbyv09b38/YwWCfBLhxhA==", seed.encryptToBase64(TEXT));
    }

    @Test
    public void tripleDesCbcMatchesTheStandard() throws Exception {
        // A 24-byte key holds three 8-byte DES keys, and the IV is one 8-byte DES block; the
        // 10-byte text pads to 16 bytes, which gives 24 Base64 characters.
        SymmetricCipher des = cipher(SymmetricCipher.ALGORITHM_3DES, SymmetricCipher.MODE_CBC,
                "0123456789abcdefghijklmn".getBytes(), "12345678".getBytes());
        assertEquals("jukF2e1mc+zEwuplBxQfhA==", des.encryptToBase64("hello DES!".getBytes()));
    }

    private static byte[] bouncyCastle(String transformation, byte[] key, byte[] iv, byte[] data) throws Exception {
        // The provider instance is passed directly, so nothing is registered globally.
        javax.crypto.Cipher bc = javax.crypto.Cipher.getInstance(transformation, new BouncyCastleProvider());
        // The key algorithm is the first segment of the transformation, such as "SEED" or "RC4".
        SecretKeySpec keySpec = new SecretKeySpec(key, transformation.split("/")[0]);
        // RC4 takes no IV, so init is called without parameters.
        if (iv == null)
            bc.init(javax.crypto.Cipher.ENCRYPT_MODE, keySpec);
        else
            bc.init(javax.crypto.Cipher.ENCRYPT_MODE, keySpec, new IvParameterSpec(iv));
        return bc.doFinal(data);
    }

    @Test
    public void seedCfbAndOfbRoundTripAsBouncyCastle() throws Exception {
        // At 46 bytes the text spans three 16-byte blocks, so the feedback between blocks is
        // exercised.
        byte[] text = "SEED in a feedback mode, longer than one block".getBytes();
        for (String mode : new String[] { SymmetricCipher.MODE_CFB, SymmetricCipher.MODE_OFB }) {
            SymmetricCipher seed = cipher(SymmetricCipher.ALGORITHM_SEED, mode, SEED_KEY, SEED_IV);
            byte[] encrypted = seed.encrypt(text);
            // The mode name is the assertion message, so a failure shows which mode broke.
            assertArrayEquals(mode, bouncyCastle("SEED/" + mode + "/PKCS5Padding", SEED_KEY, SEED_IV, text), encrypted);
            assertArrayEquals(mode, text, seed.decrypt(encrypted));
        }
    }

    @Test
    public void rc4TakesNoIvAndMatchesBouncyCastle() throws Exception {
        byte[] key = "an RC4 key".getBytes();
        // The ECB constant goes with a null IV; RC4 has no chaining mode.
        SymmetricCipher rc4 = cipher(SymmetricCipher.ALGORITHM_RC4, SymmetricCipher.MODE_ECB, key, null);
        byte[] encrypted = rc4.encrypt(TEXT);
        assertArrayEquals(bouncyCastle("RC4", key, null, TEXT), encrypted);
        assertArrayEquals(TEXT, rc4.decrypt(encrypted));
    }

    @Test
    public void hmacSha1GivesTheStandardMacTwiceInARow() throws Exception {
        byte[] key = "mac key".getBytes();
        // The library's own HMAC comes from its "hsjpki" provider and is compared with the JDK's
        // HmacSHA1 on the same key.
        com.normerio.hsjpki.crypto.Mac mac = com.normerio.hsjpki.crypto.Mac.getInstance("HmacSHA1", "hsjpki");
        mac.init(new RawSecretKey(key, "RAW"));
        javax.crypto.Mac jdk = javax.crypto.Mac.getInstance("HmacSHA1");
        jdk.init(new SecretKeySpec(key, "HmacSHA1"));
        assertArrayEquals(jdk.doFinal("first".getBytes()), mac.doFinal("first".getBytes()));
        // The second doFinal must give the MAC of "second" alone, so doFinal must reset the state
        // left by the first call.
        assertArrayEquals(jdk.doFinal("second".getBytes()), mac.doFinal("second".getBytes()));
    }

    @Test
    public void reportsBadPadding() throws Exception {
        SymmetricCipher seed = cipher(SymmetricCipher.ALGORITHM_SEED, SymmetricCipher.MODE_CBC,
                "another key 0123".getBytes(), SEED_IV);
        // Decrypting the earlier ciphertext under a different key gives invalid padding, so the
        // result is null and the padding message is set.
        assertNull(seed.decryptBase64("rA015K3hHjZNB+Al8oP3cA=="));
        assertEquals("패딩이 올바르지 않습니다.", seed.getError());
        // decryptFromBase64String reports the same failure as null.
        assertNull(seed.decryptFromBase64String("rA015K3hHjZNB+Al8oP3cA=="));
    }

    @Test
    public void reportsAnIncompleteBlock() throws Exception {
        SymmetricCipher seed = cipher(SymmetricCipher.ALGORITHM_SEED, SymmetricCipher.MODE_CBC, SEED_KEY, SEED_IV);
        // 15 bytes is not a multiple of the 16-byte block, so decrypt returns null with the
        // block-size message.
        assertNull(seed.decrypt(new byte[15]));
        assertEquals("블록 크기가 올바르지 않습니다.", seed.getError());
    }
}
