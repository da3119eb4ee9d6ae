/*
 * Drives the library's CertManage menu and the screens its rows open, with a certificate installed
 * before each test. Menu rows 1000 to 1003 open import, delete, modify and check. Each list is
 * found in its decor view and a row is clicked. Results are read from dialogs, the key file and
 * the certificate file. The import checks run PreRoamingKeyCert with no relay and feed it results
 * by hand.
 */
package com.minevo.ui.app.sign;

import static com.minevo.util.TestNpki.OK;
import static com.minevo.util.TestNpki.latestDialogMessage;
import static com.minevo.util.TestNpki.listView;
import static com.minevo.util.TestNpki.pressDialogButton;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.minevo.app.security.Signer;
import com.minevo.ui.app.CertListforCheck;
import com.minevo.ui.app.CertListforDelete;
import com.minevo.ui.app.CertListforModify;
import com.minevo.ui.app.PreRoamingKeyCert;
import com.minevo.util.FileUtil;
import com.minevo.util.TestNpki;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

/** The library's certificate menu and its delete, change-password and check lists. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class CertManageTest {

	/**
	 * Set by placeCertificate before each test; the delete step checks that this file is gone.
	 */
	File certFile;
	@Rule
	public TestRule npki = TestNpki.machinePaths();

	@Before
	public void placeCertificate() throws Exception {
		certFile = TestNpki.install();
	}

	/**
	 * Clicks a menu row and returns the class name of the activity it started; each call takes the
	 * next started intent, so successive calls see their own.
	 */
	static String opens(CertManage menu, int row) {
		menu.findViewById(row).performClick();
		return shadowOf(menu).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void menuAndImportStartWithoutExtras() throws Exception {
		// Even without the server extras the menu opens import, and the import screen does not
		// finish on start.
		CertManage menu = Robolectric.buildActivity(CertManage.class, new Intent()).setup().get();
		assertEquals(PreRoamingKeyCert.class.getName(), opens(menu, 1000));
		PreRoamingKeyCert pre = Robolectric.buildActivity(PreRoamingKeyCert.class, new Intent()).setup().get();
		assertFalse(pre.isFinishing());
	}

	@Test
	public void menuAndItsLists() throws Exception {
		CertManage menu = Robolectric.buildActivity(CertManage.class,
				new Intent().putExtra("SERVER_URL", "localhost").putExtra("SERVER_PORT", 9010)).setup().get();
		assertEquals(PreRoamingKeyCert.class.getName(), opens(menu, 1000));
		assertEquals(CertListforDelete.class.getName(), opens(menu, 1001));
		assertEquals(CertListforModify.class.getName(), opens(menu, 1002));
		assertEquals(CertListforCheck.class.getName(), opens(menu, 1003));

		CertListforCheck check = Robolectric.buildActivity(CertListforCheck.class).setup().get();
		// The single installed certificate passes the check list's verification.
		shadowOf(listView(check.getWindow().getDecorView())).performItemClick(0);
		assertEquals("인증서 검증 결과 정상", latestDialogMessage());

		// change the password: each field of the dialog opens the keypad, whose answer fills it
		CertListforModify modify = Robolectric.buildActivity(CertListforModify.class).setup().get();
		// Clicking a row in the modify list opens a dialog with fields for the old, new and
		// confirm passwords.
		shadowOf(listView(modify.getWindow().getDecorView())).performItemClick(0);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		String[] typed = { TestNpki.password(), "newPass1!", "newPass1!" };
		// View ids of those three fields, in the same order as the typed values.
		int[] fields = { 2131034130, 100, 2131034132 };
		for (int i = 0; i < 3; i++) {
			dialog.findViewById(fields[i]).performClick();
			// Each field click starts the keypad, and typeOnKeyPad's answer is what fills that
			// field.
			TestNpki.typeOnKeyPad(shadowOf(modify).getNextStartedActivity(), typed[i]);
			// Only the length is compared, so the field's text need not equal what was typed.
			assertEquals(typed[i].length(), ((TextView) dialog.findViewById(fields[i])).getText().length());
		}
		// The neutral button submits the change; afterwards the key opens with the new password.
		pressDialogButton(AlertDialog.BUTTON_NEUTRAL);
		assertEquals("비밀번호가 변경되었습니다. ", latestDialogMessage());
		File key = new File(TestNpki.USER_DIR, "signPri.key");
		assertEquals(0, new Signer().verifyPassword(FileUtil.readFileInByteArray(key), "newPass1!"));

		CertListforDelete delete = Robolectric.buildActivity(CertListforDelete.class).setup().get();
		// Confirming deletion in the delete list removes the certificate file and shows the
		// success dialog.
		shadowOf(listView(delete.getWindow().getDecorView())).performItemClick(0);
		pressDialogButton(OK);
		assertFalse(certFile.exists());
		assertEquals("인증서를 삭제하였습니다.", latestDialogMessage());
	}

	@Test
	public void checkListExaminesTheChosenCertificate() throws Exception {
		// An expired certificate is placed next to the user directory, so the list has two entries
		// in no fixed order.
		File expired = new File(TestNpki.USER_DIR.getParentFile(), "Expired");
		expired.mkdirs();
		java.nio.file.Files.copy(new File("stubs/cert/expiredCert.der").toPath(), new File(expired, "signCert.der").toPath());

		CertListforCheck check = Robolectric.buildActivity(CertListforCheck.class).setup().get();
		android.widget.ListView list = listView(check.getWindow().getDecorView());
		// The row is chosen by path: 0 if the first item is the expired one, otherwise 1.
		int row = ((com.minevo.cert.one.CertItem) list.getAdapter().getItem(0)).certFile.contains("Expired") ? 0 : 1;
		shadowOf(list).performItemClick(row);
		// The expired certificate is reported as outside its validity period.
		assertEquals("인증서의 유효기간이 아닙니다.", latestDialogMessage());
	}

	@Test
	public void importTakesOnlyA10Or13DigitNumberAndShowsWhatTheRelayScreenReports() {
		PreRoamingKeyCert pre = Robolectric.buildActivity(PreRoamingKeyCert.class,
				new Intent().putExtra("SERVER_URL", "localhost").putExtra("SERVER_PORT", 9010)).setup().get();
		// The ID field is taken as the first EditText found in the view tree.
		EditText idn = TestNpki.first(pre.getWindow().getDecorView(), EditText.class);
		// Nine digits fail the length rule; "12345-7890" has ten characters but fails the
		// digits-only rule; "1234567890" passes.
		idn.setText("123456789");
		pre.findViewById(1001).performClick();
		assertEquals("10자리 또는 13자리가 아닙니다.", latestDialogMessage());
		idn.setText("12345-7890");
		pre.findViewById(1001).performClick();
		assertEquals("숫자만 입력해야 합니다.", latestDialogMessage());
		idn.setText("1234567890");
		pre.findViewById(1001).performClick();
		Intent roaming = shadowOf(pre).getNextStartedActivity();
		// The roaming screen receives the number and the server address taken from this screen's
		// extras.
		assertEquals("1234567890", roaming.getStringExtra("USER_IDN"));
		assertEquals("localhost", roaming.getStringExtra("SERVER_URL"));

		// Result code 2 with a MESSAGE extra: the screen shows that text and finishes once OK is
		// pressed.
		shadowOf(pre).receiveResult(roaming, 2, new Intent().putExtra("MESSAGE", "인증서를 저장할 수 없습니다."));
		assertEquals("인증서를 저장할 수 없습니다.", latestDialogMessage());
		pressDialogButton(OK);
		assertTrue(pre.isFinishing());
	}
}
