/*
 * Checks that CertStatics.getCertInfoList skips certificate files that do not parse. Also checks
 * that CertUtil.writeCert refuses the same data with a CryptoException carrying the parse message.
 */
package com.minevo.cert.one;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.minevo.app.security.CryptoException;
import com.minevo.util.CertUtil;
import com.minevo.util.FileUtil;
import com.minevo.util.TestNpki;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;

/** Certificates that fail to parse: left out of the list, refused when written. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class CertStaticsTest {

	/**
	 * Used by both tests as certificate data that fails to parse.
	 */
	static final byte[] NO_CERTIFICATE = { 0x30, 0x03, 0x02, 0x01, 0x01 };

	@Rule
	public TestRule npki = TestNpki.machinePaths();

	@Test
	public void aFileThatFailsToParseIsLeftOutOfTheList() throws Exception {
		TestNpki.install();
		// the scan order is CrossCert, yessign, ..., KICA: one broken file before the good one, one after
		FileUtil.writeFile(CertUtil.CA_DIR1 + "KICA/User/broken/signCert.der", NO_CERTIFICATE);
		FileUtil.writeFile(CertUtil.CA_DIR1 + "CrossCert/User/broken/signCert.der", NO_CERTIFICATE);
		ArrayList<CertItem> items = new ArrayList<CertItem>();
		CertStatics.getCertInfoList(items, null);
		// Only the installed certificate remains, so a broken file neither ends the scan nor
		// becomes an entry, whether it is read before or after the good one.
		assertEquals(1, items.size());
		assertEquals(TestNpki.USER_DIR + "/signCert.der", items.get(0).certFile);
	}

	@Test
	public void writingDataThatIsNoCertificateIsRefusedAsSuch() {
		try {
			CertUtil.writeCert(NO_CERTIFICATE, new byte[] { 1 });
			fail();
		} catch (CryptoException e) {
			assertEquals("Certificate file parse exception!", e.getMessage());
		}
	}
}
