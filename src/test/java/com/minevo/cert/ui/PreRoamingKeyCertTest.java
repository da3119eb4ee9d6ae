/*
 * Runs the whole certificate import against a local CertRelay. CertManage's import row opens
 * PreRoamingKeyCert, and a 13-digit number starts RoamingKeyCert. The test then uploads a
 * certificate and key under the auth code that screen shows. RoamingKeyCert saves the upload and
 * finishes with RESULT_OK. Its result is then handed back to PreRoamingKeyCert, which shows the
 * completion dialog and finishes after OK.
 */
package com.minevo.cert.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;

import com.minevo.ui.app.sign.CertManage;
import com.minevo.util.CertUtil;
import com.minevo.util.TestNpki;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import relay.CertRelay;
import relay.CertUploader;

@RunWith(RobolectricTestRunner.class)
public class PreRoamingKeyCertTest {

	private CertRelay relay;
	private int port;
	/**
	 * Kept in a field so that stopRelay can set its bFinishCheck even when a test fails before
	 * awaitFinish.
	 */
	private RoamingKeyCert wait;

	@Rule
	public TestRule npki = TestNpki.machinePaths();

	@Before
	public void startRelay() throws Exception {
		relay = new CertRelay();
		port = relay.start(0);
	}

	@After
	public void stopRelay() throws Exception {
		if (wait != null) {
			// Set before the relay stops, so the screen is no longer waiting on it when it goes
			// away.
			wait.bFinishCheck = true;
		}
		relay.stop();
	}

	/** Import: CertManage's import row, a 13-digit IDN fetched and saved (the number checks: CertManageTest). */
	@Test
	public void savesTheUploadForA13DigitNumber() throws Exception {
		Intent manage = new Intent().putExtra("SERVER_URL", "127.0.0.1").putExtra("SERVER_PORT", port);
		CertManage menu = Robolectric.buildActivity(CertManage.class, manage).setup().get();
		// Row 1000 is the menu's import row; its intent carries the relay's address and port from
		// the menu's extras.
		menu.findViewById(1000).performClick();
		// The activity built is com.minevo.ui.app.PreRoamingKeyCert, while the unqualified name
		// used later for RESULT_OK refers to this package's class.
		PreRoamingKeyCert pre = Robolectric.buildActivity(com.minevo.ui.app.PreRoamingKeyCert.class,
				shadowOf(menu).getNextStartedActivity()).setup().get();

		pre.txtIDN.setText("8001011234567");
		pre.findViewById(1001).performClick();
		Intent request = shadowOf(pre).getNextStartedActivity();
		wait = Robolectric.buildActivity(com.minevo.ui.app.RoamingKeyCert.class, request)
				.setup().get();
		// The upload uses the code displayed on the waiting screen, which is the code the screen
		// polls with.
		CertUploader.upload("127.0.0.1", port, "8001011234567", wait.txtAuthCode.getText().toString(),
				CertUploader.TEST_CERT, CertUploader.TEST_KEY);
		// awaitFinish returns the result intent once the screen has finished; by then exactly one
		// certificate file is stored.
		Intent result = TestNpki.awaitFinish(wait);
		assertEquals(PreRoamingKeyCert.RESULT_OK, shadowOf(wait).getResultCode());
		assertEquals(1, CertUtil.getCertFileList().size());

		// Hands RoamingKeyCert's result back as the answer to the request PreRoamingKeyCert
		// started.
		shadowOf(pre).receiveResult(request, PreRoamingKeyCert.RESULT_OK, result);
		AlertDialog done = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("저장 완료", shadowOf(done).getTitle().toString());
		assertTrue(TestNpki.latestDialogMessage().startsWith("공인인증서 이동이 완료되었습니다."));
		TestNpki.pressDialogButton(TestNpki.OK);
		assertTrue(pre.isFinishing());
	}
}
