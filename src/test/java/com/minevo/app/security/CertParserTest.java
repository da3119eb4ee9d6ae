/*
 * Tests CertParser on DER files under stubs/cert. The cases are its main method run in a separate
 * JVM, the sign-certificate check, and the empty getter results after a failed parse.
 */
package com.minevo.app.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.Test;

/** Certificate fields through CertParser.main, which reads ./test/SignCert.der from its working directory. */
public class CertParserTest {

	@Test
	public void mainPrintsTheTestCertificatesNames() throws Exception {
		// main reads a fixed relative path, so a temporary directory holding test/SignCert.der
		// becomes the child's working directory; the child uses this JVM's java binary and class
		// path.
		Path dir = Files.createTempDirectory("certparser");
		Files.createDirectories(dir.resolve("test"));
		Files.copy(Paths.get("stubs/cert/signCert.der"), dir.resolve("test/SignCert.der"));
		Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
				System.getProperty("java.class.path"), CertParser.class.getName())
				.directory(dir.toFile()).redirectErrorStream(true).start();
		// stderr is merged into stdout, and all output is read before waitFor, so the child cannot
		// block on a full pipe; the output serves as the failure message.
		String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		assertEquals(out, 0, p.waitFor());
		assertTrue(out, out.contains("getSubjectDN=[cn=TestUser()0012345678,ou=TEST,ou=personal4IB,o=yessign,c=KR]"));
		assertTrue(out, out.contains("getIssuerCN=yessignCA Test"));
		assertTrue(out, out.contains("getNotAfterJustDate=2035-12-31"));
	}

	@Test
	public void onlyACertificateForSigningIsASignCert() throws Exception {
		CertParser sign = new CertParser();
		// parseCertData returns true on success; the end-entity signing certificate counts as a
		// sign certificate and the CA certificate does not.
		assertTrue(sign.parseCertData(Files.readAllBytes(Paths.get("stubs/cert/signCert.der"))));
		assertTrue(sign.IsSignCert());
		CertParser ca = new CertParser();
		assertTrue(ca.parseCertData(Files.readAllBytes(Paths.get("stubs/cert/caCert.der"))));
		assertFalse(ca.IsSignCert());
	}

	@Test
	public void anUnparsableCertificateLeavesTheGettersEmpty() throws Exception {
		CertParser cp = new CertParser();
		// After a failed parse the getters return an empty string, false and a zero-length array
		// rather than null.
		assertFalse(cp.parseCertData("not a certificate".getBytes()));
		assertEquals("", cp.getSubjectDN());
		assertFalse(cp.IsSignCert());
		assertEquals(0, cp.getSerialNumberByte().length);
	}
}
