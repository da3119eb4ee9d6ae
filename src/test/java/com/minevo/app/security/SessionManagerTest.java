/*
 * Runs SessionManager against a local SessionKeyServer that is started once on a free port for the
 * whole class and stopped after all tests. One test registers a key through main and then encrypts
 * with the shared instance. The other covers a call before any key exists, an unregistered ID, and
 * a reply whose MAC does not verify.
 */
package com.minevo.app.security;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static standin.StandIn.reply;
import static standin.StandIn.sequence;

import java.nio.file.Files;
import java.nio.file.Paths;

import javax.crypto.Cipher;

import org.bouncycastle.asn1.DEROctetString;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.normerio.client.RegistMessage;

import sessionserver.SessionKeyServer;

/** Session-key exchange with the session-key server stand-in. */
public class SessionManagerTest {

	private static SessionKeyServer server;
	private static int port;

	@BeforeClass
	public static void startServer() throws Exception {
		server = new SessionKeyServer();
		port = server.start(0);
		server.useForMain();
	}

	@AfterClass
	public static void stopServer() throws Exception {
		server.stop();
	}

	@Test
	public void mainRegistersASessionKeyAndEncryptsWithIt() throws Exception {
		// main prints OK after registering; getInstance then holds the key, and the server
		// decrypting under "11223344" shows both sides share it.
		String out = MainOutput.of(() -> SessionManager.main(new String[0]));
		assertTrue(out, out.contains("\nOK"));

		byte[] enc = SessionManager.getInstance().encrypt("세금계산서".getBytes("UTF-8"));
		assertArrayEquals("세금계산서".getBytes("UTF-8"), server.seed(Cipher.DECRYPT_MODE, "11223344", enc));
		assertEquals("세금계산서", new String(SessionManager.getInstance().decrypt(enc), "UTF-8"));
	}

	@Test
	public void refusedOrForgedExchangesFail() throws Exception {
		// A fresh SessionManager has no key, so encrypt fails with 1004.
		SessionManager sm = new SessionManager();
		try {
			sm.encrypt("x".getBytes());
			fail();
		} catch (CryptoException e) {
			assertEquals(1004, e.getErrorCode()); // no session key yet
		}
		try {
			// An unregistered ID gives code 1, with the server's message carried in getErrorMsg.
			sm.initData("127.0.0.1", port, "99999999");
			fail();
		} catch (CryptoException e) {
			assertEquals(1, e.getErrorCode());
			assertTrue(e.getErrorMsg(), e.getErrorMsg().contains("This VID is not registered."));
		}
		byte[] cert = Files.readAllBytes(Paths.get("stubs/sessionserver/serverCert.der"));
		// The reply carries the server's real certificate and length but a made-up last field, so
		// parseCertAndRegistKey must fail on MAC verification, and the certificate alone is not
		// enough to pass.
		byte[] forged = reply("0", sequence(new DEROctetString(Integer.toString(cert.length).getBytes()),
				new DEROctetString(cert), new DEROctetString(new byte[20])));
		try {
			new RegistMessage().parseCertAndRegistKey(forged, "11223344");
			fail();
		} catch (Exception e) {
			assertTrue(e.toString(), e.toString().contains("verify error(MAC)"));
		}
	}
}
