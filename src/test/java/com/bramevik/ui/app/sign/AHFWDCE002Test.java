/*
 * Drives the certificate import screen AHFWDCE002 under Robolectric, against a CertRelay started
 * on a free local port before each test and stopped after it. Each test types a number, and
 * startWait starts the RoamingKeyCert2 wait screen and checks its intent. CertUploader then sends
 * the test certificate and key for that number and code. One test follows a successful import
 * through to the AHFWDCE003 list; the other stops the wait and checks that nothing was saved.
 * savedCertificate finds an imported file by comparing its bytes with the test certificate.
 */
package com.bramevik.ui.app.sign;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.minevo.util.CertUtil;
import com.minevo.util.TestNpki;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kr.co.ixtatia.ectax.CallCenterActivity;
import kr.co.ixtatia.ectax.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import relay.CertRelay;
import relay.CertUploader;

@RunWith(RobolectricTestRunner.class)
public class AHFWDCE002Test {

	private CertRelay relay;
	/**
	 * The port that start(0) returned; startWait checks that the wait screen's intent carries it.
	 */
	private int port;

	@Rule
	public TestRule npki = TestNpki.machinePaths();
	/**
	 * Intent of the most recent wait screen, reused to hand that screen's result back to the
	 * import screen.
	 */
	private Intent request;
	/**
	 * Every wait screen a test started, so teardown can flag each one.
	 */
	private final List<RoamingKeyCert2> waits = new ArrayList<>();

	@Before
	public void startRelay() throws Exception {
		relay = new CertRelay();
		// Port 0 lets the relay pick a free port, which start returns.
		port = relay.start(0);
		relay.useForApp();
	}

	@After
	public void stopRelay() throws Exception {
		for (RoamingKeyCert2 wait : waits) {
			// Flags every wait screen started, including any a test left running, before the relay
			// is stopped.
			wait.bFinishCheck = true;
		}
		relay.stop();
	}

	/** Options menu, number checked, code shown, upload fetched, files written, list opened. */
	@Test
	public void importsTheUploadedCertificateAndOpensTheList() throws Exception {
		CallCenterActivity main = Robolectric.setupActivity(CallCenterActivity.class);
		shadowOf(main).clickMenuItem(R.id.menu_auth);
		AHFWDCE002 screen = Robolectric.buildActivity(AHFWDCE002.class, shadowOf(main).getNextStartedActivity())
				.setup().get();

		// With no number entered, the click shows a toast and starts no screen.
		screen.fetchAuthNumberClicked(null);
		assertEquals("사업자등록번호를 입력하세요.", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(screen).getNextStartedActivity());

		// The wait screen shows an eight-digit code in its first EditText, and the upload must
		// quote that code together with the same number.
		RoamingKeyCert2 wait = startWait(screen, "1208147521");
		String code = TestNpki.first(wait.getWindow().getDecorView(), EditText.class).getText().toString();
		assertTrue(code, code.matches("[0-9]{8}"));
		CertUploader.upload("127.0.0.1", port, "1208147521", code, CertUploader.TEST_CERT, CertUploader.TEST_KEY);

		// awaitFinish waits for the wait screen to finish and returns its result intent; result
		// code 0 is the success case here.
		Intent result = TestNpki.awaitFinish(wait);
		assertEquals(0, shadowOf(wait).getResultCode());
		File saved = savedCertificate();
		// The saved file lies in a subject folder directly under the CA's User directory, so its
		// grandparent path must be that User directory.
		assertEquals(CertUtil.CA_DIR1 + "yessign/User", saved.getParentFile().getParent());
		// The key file beside the certificate, named by CertUtil.SIGN_PK, must match the uploaded
		// key byte for byte.
		assertArrayEquals(Files.readAllBytes(Paths.get(CertUploader.TEST_KEY)),
				Files.readAllBytes(new File(saved.getParentFile(), CertUtil.SIGN_PK).toPath()));

		// The wait's result is passed back to the import screen by hand, using the same intent
		// that started the wait.
		shadowOf(screen).receiveResult(request, 0, result);
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith(AHFWDCE002.RESULT_OK_MSG));
		Intent list = shadowOf(screen).getNextStartedActivity();
		assertEquals(AHFWDCE003.class.getName(), list.getComponent().getClassName());
		AHFWDCE003 listScreen = Robolectric.buildActivity(AHFWDCE003.class, list).setup().get();
		ListView rows = (ListView) listScreen.findViewById(R.id.ahfwdce003_list);
		assertEquals(1, rows.getAdapter().getCount());
		// The regex keeps the text between the first opening parenthesis and the closing one that
		// ends the MESSAGE extra; for example, a message ending in (Name) yields Name, which the
		// single list row must show.
		String cn = result.getStringExtra("MESSAGE").replaceAll("^[^(]*\\((.*)\\)$", "$1");
		assertEquals(cn, ((TextView) rows.getAdapter().getView(0, null, rows).findViewById(R.id.ahfwdce003_list_text_name))
				.getText().toString());
	}

	/**
	 * The user presses "중지": result 3, its message toasted, no list opens, and the wait fetches nothing more, also
	 * while a wait for another number runs.
	 */
	@Test
	public void stoppingTheWaitEndsTheImport() throws Exception {
		AHFWDCE002 screen = Robolectric.setupActivity(AHFWDCE002.class);
		RoamingKeyCert2 wait = startWait(screen, "2208147521");
		// The wait screen's stop button is found by view id 1000.
		Button stop = (Button) wait.findViewById(1000);
		assertEquals("중지", stop.getText().toString());

		stop.performClick();
		// Stopping gives result code 3, which the import screen answers with a toast and no new
		// screen.
		assertEquals(3, shadowOf(wait).getResultCode());
		shadowOf(screen).receiveResult(request, 3, shadowOf(wait).getResultIntent());
		assertEquals("요청에 의해 가져오기를 중단합니다.", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(screen).getNextStartedActivity());

		// A second wait, for a different number, runs while the upload meant for the stopped
		// wait's number is sent.
		startWait(screen, "3208147521");
		CertUploader.upload("127.0.0.1", port, "2208147521",
				TestNpki.first(wait.getWindow().getDecorView(), EditText.class).getText().toString(),
				CertUploader.TEST_CERT, CertUploader.TEST_KEY);
		// The null check below depends on this sleep; a shorter one could pass even if a wait
		// still fetched the upload.
		Thread.sleep(6000); // past the worker's next pass
		// Null shows that neither the stopped wait nor the wait for the other number saved the
		// upload sent for 2208147521.
		assertNull(savedCertificate());
	}

	private RoamingKeyCert2 startWait(AHFWDCE002 screen, String idn) {
		((EditText) screen.findViewById(R.id.ahfwdce002_resident_input)).setText(idn);
		screen.fetchAuthNumberClicked(screen.findViewById(R.id.ahfwdce002_receive_certify));
		request = shadowOf(screen).getNextStartedActivity();
		assertEquals(RoamingKeyCert2.class.getName(), request.getComponent().getClassName());
		assertEquals(port, request.getIntExtra("SERVER_PORT", -1));
		assertEquals(idn, request.getStringExtra("USER_IDN"));
		// The wait screen is built from the same intent the import screen started, and is recorded
		// for teardown.
		RoamingKeyCert2 wait = Robolectric.buildActivity(RoamingKeyCert2.class, request).setup().get();
		waits.add(wait);
		return wait;
	}

	/** The test certificate's signCert.der as CertUtil finds it under /sdcard/NPKI/<CA>/User/<subject>/, or null. */
	private static File savedCertificate() throws Exception {
		byte[] cert = Files.readAllBytes(Paths.get(CertUploader.TEST_CERT));
		// Each certificate file that CertUtil lists is compared whole with the test certificate,
		// and the first equal one is returned.
		for (File f : CertUtil.getCertFileList()) {
			if (Arrays.equals(cert, Files.readAllBytes(f.toPath()))) {
				return f;
			}
		}
		// Null when nothing matches, which the stop test takes as proof that nothing was imported.
		return null;
	}
}
