/*
 * Exercises SecureSession's SEED encryption, its Base64 handling of EUC-KR text, session-key
 * wrapping for a server certificate, and its error codes. Ciphertexts are checked independently by
 * decrypting with the imported seed and rsaDecrypt helpers. Plaintext is compared as EUC-KR bytes.
 */
package com.minevo.app.security;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static standin.StandIn.rsaDecrypt;
import static standin.StandIn.seed;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Base64;

import javax.crypto.Cipher;

import org.junit.BeforeClass;
import org.junit.Test;

/** SEED through SecureSession, checked against Bouncy Castle's SEED. */
public class SecureSessionTest {

	/** getInstance starts the library (LibraryInit) as the program does; the tests below also use fresh instances. */
	@BeforeClass
	public static void startLibrary() {
		// The returned instance is discarded; only the start-up side effect is needed.
		SecureSession.getInstance();
	}

	@Test
	public void mainEncryptsAndDecryptsItsSample() throws Exception {
		// The output must contain the decrypted sample, showing that main's round trip restored
		// the text.
		String text = MainOutput.of(() -> SecureSession.main(new String[0]));
		assertTrue(text, text.contains("simple sDecData : [한글1234한글1234$%^:abcdef]"));

		byte[] keyIv = "12345678901234567890123456789012".getBytes();
		String enc = SecureSession.getInstance().simpleEncipherExString("한글 abc", keyIv);
		// simpleEncipherExString returns Base64; decrypting it with the same 32-byte keyIv gives
		// the EUC-KR bytes, so the text is encoded as EUC-KR before encryption.
		byte[] plain = seed(Cipher.DECRYPT_MODE, keyIv, Base64.getDecoder().decode(enc));
		assertArrayEquals("한글 abc".getBytes("euc-kr"), plain);

		// base64EncodeHan is plain Base64 of the EUC-KR bytes, and base64DecodeHan reverses it.
		String han = SecureSession.getInstance().base64EncodeHan("한글 abc");
		assertEquals(Base64.getEncoder().encodeToString("한글 abc".getBytes("euc-kr")), han);
		assertEquals("한글 abc", SecureSession.getInstance().base64DecodeHan(han));
	}

	@Test
	public void sessionKeyIsWrappedForTheCertificateAndEncrypts() throws Exception {
		SecureSession s = new SecureSession();
		String cert = Base64.getEncoder().encodeToString(Files.readAllBytes(Paths.get("stubs/sessionserver/serverCert.der")));
		// The certificate may sit between '|' separators; generateEx returns the new 32-byte
		// session key, RSA-encrypted for that certificate and Base64-encoded, which only the
		// server key can open.
		String wrapped = s.generateEx(SecureSession.ALGORITHM_10, "x|" + cert + "|y");
		PrivateKey serverKey = KeyFactory.getInstance("RSA").generatePrivate(
				new PKCS8EncodedKeySpec(Files.readAllBytes(Paths.get("stubs/sessionserver/serverKey.der"))));
		byte[] keyIv = rsaDecrypt(serverKey, Base64.getDecoder().decode(wrapped));
		assertEquals(32, keyIv.length);
		// the certificate alone, without separators
		String alone = new SecureSession().generateEx(SecureSession.ALGORITHM_10, cert);
		assertEquals(32, rsaDecrypt(serverKey, Base64.getDecoder().decode(alone)).length);

		// Encryption uses the key generateEx made on the same instance, and the unwrapped keyIv
		// decrypts the result, so the wrapped value is exactly the key in use.
		byte[] enc = s.encipherExString(SecureSession.ALGORITHM_10, "세션 data");
		assertArrayEquals("세션 data".getBytes("euc-kr"), seed(Cipher.DECRYPT_MODE, keyIv, enc));
		assertEquals("세션 data", s.decipherExString(SecureSession.ALGORITHM_10, enc));
	}

	@Test
	public void badInputGivesItsErrorCode() throws Exception {
		SecureSession s = new SecureSession();
		byte[] k = new byte[16];
		try {
			// Before any generateEx, encipherEx fails with 1004 and decipherEx with 1005.
			s.encipherEx(0, "x".getBytes());
			fail();
		} catch (CryptoException e) {
			assertEquals(1004, e.getErrorCode()); // no session key yet
		}
		try {
			s.decipherEx(0, "x".getBytes());
			fail();
		} catch (CryptoException e) {
			assertEquals(1005, e.getErrorCode()); // no session key yet
		}
		String enc = s.simpleEncipherExString("abc", "12345678901234567890123456789012".getBytes());
		try {
			// A different 32-byte key makes decryption fail, reported through the decipherEx error
			// text.
			s.simpleDecipherExString(enc, "another 32-byte key and its iv..".getBytes());
			fail();
		} catch (CryptoException e) {
			assertTrue(e.toString(), e.toString().contains("decipherEx error.")); // wrong key: bad padding
		}
		try {
			// ALGORITHM_7 with an explicit key and IV is refused with code 1.
			s.encipherEx(SecureSession.ALGORITHM_7, k, k, "x".getBytes());
			fail();
		} catch (CryptoException e) {
			assertEquals(1, e.getErrorCode());
		}
		try {
			// A 31-byte keyIv is rejected by its length check rather than by decryption.
			s.simpleDecipherExString("AAAA", new byte[31]);
			fail();
		} catch (CryptoException e) {
			assertTrue(e.toString(), e.toString().contains("not 32 bytes"));
		}
	}
}
