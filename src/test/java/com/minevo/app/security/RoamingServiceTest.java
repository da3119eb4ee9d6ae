/*
 * Runs RoamingService against a local CertRelay, started on a free port before each test and
 * stopped after. Both cases end in ERR_PARSE with no certificate. In one nothing was uploaded; in
 * the other the upload was made under a different code from the one polled with.
 */
package com.minevo.app.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import relay.CertRelay;
import relay.CertUploader;

/** The answers a poll of RoamingKeyCert gets when the import cannot complete yet; the screen keeps polling on 5. */
public class RoamingServiceTest {

	private CertRelay relay;
	private int port;

	@Before
	public void startRelay() throws Exception {
		relay = new CertRelay();
		// Port 0 lets the system choose a free port, which start returns.
		port = relay.start(0);
	}

	@After
	public void stopRelay() throws Exception {
		relay.stop();
	}

	@Test
	public void nothingUploadedGivesTheRelaysText() {
		RoamingService rs = new RoamingService();
		// Arguments are host, port, number and code, in the same order as CertUploader.upload; the
		// relay's own text reaches getErrorString.
		rs.initData("127.0.0.1", port, "1208147521", "12345678");
		assertEquals(RoamingService.ERR_PARSE, rs.processRoaming());
		assertTrue(rs.getErrorString(), rs.getErrorString().contains("No certificate has been uploaded"));
		assertNull(rs.getCertificate());
	}

	@Test
	public void aWrongCodeCannotDecryptTheUpload() throws Exception {
		CertUploader.upload("127.0.0.1", port, "1208147521", "12345678", CertUploader.TEST_CERT, CertUploader.TEST_KEY);
		RoamingService rs = new RoamingService();
		// Same number but a different code: the upload exists but cannot be decrypted, so neither
		// the certificate nor the key is set.
		rs.initData("127.0.0.1", port, "1208147521", "87654321");
		assertEquals(RoamingService.ERR_PARSE, rs.processRoaming());
		assertNull(rs.getCertificate());
		assertNull(rs.getPrivateKey());
	}
}
