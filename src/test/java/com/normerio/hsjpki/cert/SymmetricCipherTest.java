package com.normerio.hsjpki.cert;

import static org.junit.Assert.*;

import com.normerio.hsjpki.wrapper.LibraryInit;

import org.junit.BeforeClass;
import org.junit.Test;

/** L7 symmetric ciphers through SymmetricCipher; expected values made with openssl enc. */
public class SymmetricCipherTest {

    private static final byte[] SEED_KEY = "0123456789abcdef".getBytes();
    private static final byte[] SEED_IV = "fedcba9876543210".getBytes();
    private static final byte[] TEXT = "hello SEED".getBytes();

    @BeforeClass
    public static void init() {
        LibraryInit.initialize("");
    }

    private static SymmetricCipher cipher(String algorithm, String mode, byte[] key, byte[] iv) throws Exception {
        SymmetricCipher cipher = new SymmetricCipher();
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
        SymmetricCipher seed = cipher(SymmetricCipher.ALGORITHM_SEED, SymmetricCipher.MODE_ECB, SEED_KEY, null);
        assertEquals("nWbyv09b38/YwWCfBLhxhA==", seed.encryptToBase64(TEXT));
    }

    @Test
    public void tripleDesCbcMatchesTheStandard() throws Exception {
        SymmetricCipher des = cipher(SymmetricCipher.ALGORITHM_3DES, SymmetricCipher.MODE_CBC,
                "0123456789abcdefghijklmn".getBytes(), "12345678".getBytes());
        assertEquals("jukF2e1mc+zEwuplBxQfhA==", des.encryptToBase64("hello DES!".getBytes()));
    }

    @Test
    public void reportsBadPadding() throws Exception {
        SymmetricCipher seed = cipher(SymmetricCipher.ALGORITHM_SEED, SymmetricCipher.MODE_CBC,
                "another key 0123".getBytes(), SEED_IV);
        assertNull(seed.decryptBase64("rA015K3hHjZNB+Al8oP3cA=="));
        assertEquals("패딩이 올바르지 않습니다.", seed.getError());
    }

    @Test
    public void reportsAnIncompleteBlock() throws Exception {
        SymmetricCipher seed = cipher(SymmetricCipher.ALGORITHM_SEED, SymmetricCipher.MODE_CBC, SEED_KEY, SEED_IV);
        assertNull(seed.decrypt(new byte[15]));
        assertEquals("블록 크기가 올바르지 않습니다.", seed.getError());
    }
}
