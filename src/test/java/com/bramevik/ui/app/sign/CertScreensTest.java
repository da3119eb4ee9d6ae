/*
 * Drives the certificate screens AHFWDCE001, 003, 004 and 005 and CertListActivity under
 * Robolectric against an installed test certificate. The npki rule sets up the machine paths, and
 * placeCertificate installs the certificate before every test and keeps its file in certFile. Each
 * screen is built with buildActivity(...).setup() and driven by clicks. Its effects are then read
 * back through shadows: started intents, finishing state, dialog and toast texts. The tests also
 * check the certificate and key files on disk, using Signer.verifyPassword for the key.
 */
package com.bramevik.ui.app.sign;

import static com.minevo.util.TestNpki.OK;
import static com.minevo.util.TestNpki.latestDialogMessage;
import static com.minevo.util.TestNpki.pressDialogButton;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcel;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.minevo.app.security.Signer;
import com.minevo.cert.one.CertItem;
import com.minevo.cert.one.CertStatics;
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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;

import kr.co.ixtatia.ectax.R;

/** The certificate screens AHFWDCE001-005 and the certificate choice for signing. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class CertScreensTest {

	/**
	 * The common name that the list row, the detail screen and the chosen item must all show for
	 * the installed certificate.
	 */
	static final String CN = "TestUser()0012345678";
	/**
	 * Set for each test by placeCertificate; item paths are compared with its absolute path, and
	 * deletion is checked through it.
	 */
	File certFile;
	@Rule
	public TestRule npki = TestNpki.machinePaths();

	/**
	 * JUnit applies the rule around this method, so the install lands under the paths the rule has
	 * just set up.
	 */
	@Before
	public void placeCertificate() throws Exception {
		certFile = TestNpki.install();
	}

	/**
	 * Assumes the view with this id is a TextView; any other view type fails with a
	 * ClassCastException.
	 */
	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Reads the certificate list afresh and returns its first entry; with nothing stored,
	 * items.get(0) throws, so this depends on placeCertificate having run.
	 */
	static CertItem storedItem() {
		ArrayList<CertItem> items = new ArrayList<CertItem>();
		CertStatics.getCertInfoList(items, null);
		return items.get(0);
	}

	@Test
	public void guideAndTabs() {
		// setup() takes the activity through create, start and resume, so its views exist and
		// their click listeners are wired before the asserts.
		AHFWDCE001 guide = Robolectric.buildActivity(AHFWDCE001.class).setup().get();
		assertEquals("인증서 안내", text(guide, R.id.top_title_name));
		assertEquals(View.GONE, guide.findViewById(R.id.top_title_btn).getVisibility());

		guide.findViewById(R.id.ahfwdce_top_menu_btn1).performClick();
		// The first tab starts nothing; the third starts AHFWDCE003 and finishes the guide, so
		// switching tabs replaces the screen instead of stacking it.
		assertNull(shadowOf(guide).getNextStartedActivity());
		guide.findViewById(R.id.ahfwdce_top_menu_btn3).performClick();
		assertEquals(AHFWDCE003.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
		assertTrue(guide.isFinishing());
	}

	@Test
	public void listShowsTheStoredCertificate() {
		AHFWDCE003 list = Robolectric.buildActivity(AHFWDCE003.class).setup().get();
		ListView lv = (ListView) list.findViewById(R.id.ahfwdce003_list);
		// One row, matching the single certificate that placeCertificate installed.
		assertEquals(1, lv.getAdapter().getCount());
		// Passing null as convertView makes the adapter inflate a fresh row whose text views can
		// be read directly.
		View row = lv.getAdapter().getView(0, null, lv);
		assertEquals(CN, ((TextView) row.findViewById(R.id.ahfwdce003_list_text_name)).getText().toString());
		String comment = ((TextView) row.findViewById(R.id.ahfwdce003_list_text_comment)).getText().toString();
		// The actual comment text is the failure message; only the issuer prefix and the year are
		// checked, not the exact layout of the expiry date.
		assertTrue(comment, comment.startsWith("발급자: yessignCA Test\n만료일자: ") && comment.contains("2035"));

		// A row click starts the next screen with the chosen CertItem as the "selectedCertItem"
		// extra, and that item must point at the installed file.
		shadowOf(lv).performItemClick(0);
		CertItem picked = shadowOf(list).getNextStartedActivity().getParcelableExtra("selectedCertItem");
		assertEquals(certFile.getAbsolutePath(), picked.certFile);
	}

	@Test
	public void emptyListSaysSoAndCloses() throws Exception {
		// Removes the installed certificate, so the list finds nothing to show.
		TestNpki.clear();
		AHFWDCE003 list = Robolectric.buildActivity(AHFWDCE003.class).setup().get();
		// With an empty list the screen opens a dialog during setup, and it finishes only once OK
		// is pressed.
		assertEquals("저장된 인증서가 없습니다.", latestDialogMessage());
		pressDialogButton(OK);
		assertTrue(list.isFinishing());
	}

	@Test
	public void detailsAndDelete() {
		// The detail screen takes its certificate from the "selectedCertItem" extra; storedItem
		// supplies one parsed from disk.
		AHFWDCE004 detail = Robolectric.buildActivity(AHFWDCE004.class,
				new Intent().putExtra("selectedCertItem", storedItem())).setup().get();
		assertEquals(CN, text(detail, R.id.ahfwdce004_top_line2));
		assertEquals("yessignCA Test", text(detail, R.id.ahfwdce004_top_line3));
		assertEquals("1a2b3c01", text(detail, R.id.ahfwdce004_middle_line6));
		// Only the end of this line is fixed: it must close with the policy OID after a comma.
		assertTrue(text(detail, R.id.ahfwdce004_middle_line8).endsWith(",1.2.410.200004.5.1.1.5"));

		// The second bottom button asks for confirmation naming the CN; confirming removes both
		// the certificate file and its user directory before the success dialog appears.
		detail.findViewById(R.id.ahfwdce004_bottom_btn2).performClick();
		assertEquals(CN + "을 삭제 하시겠습니까?", latestDialogMessage());
		pressDialogButton(OK);
		assertFalse(certFile.exists());
		assertFalse(TestNpki.USER_DIR.exists());
		assertEquals("인증서를 삭제하였습니다.", latestDialogMessage());
	}

	@Test
	public void changePassword() throws Exception {
		AHFWDCE005 screen = Robolectric.buildActivity(AHFWDCE005.class,
				new Intent().putExtra("selectedCertItem", storedItem())).setup().get();
		String pw = TestNpki.password();
		// The private key sits next to the certificate in the user directory; the tests read it to
		// check which password opens it.
		File key = new File(TestNpki.USER_DIR, "signPri.key");

		// Blank fields and mismatched new passwords are rejected with a toast, while a wrong old
		// password gets a dialog.
		change(screen, pw, "", "");
		assertEquals("비밀번호 공란을 채워주십시오.", ShadowToast.getTextOfLatestToast());
		change(screen, pw, "newPass1!", "newPass2!");
		assertEquals("새 비밀번호와 확인 비밀번호가 일치하지 않습니다.", ShadowToast.getTextOfLatestToast());
		change(screen, "wrong", "newPass1!", "newPass1!");
		assertEquals("기존 비밀번호가 일치하지 않습니다.", latestDialogMessage());
		// After the three refused attempts the key still opens with the original password;
		// verifyPassword returns 0 on success.
		assertEquals(0, new Signer().verifyPassword(FileUtil.readFileInByteArray(key), pw));

		// A successful change re-encrypts the key: the new password then verifies and the old one
		// gives a nonzero result.
		change(screen, pw, "newPass1!", "newPass1!");
		assertEquals("비밀번호가 변경되었습니다. ", latestDialogMessage());
		assertEquals(0, new Signer().verifyPassword(FileUtil.readFileInByteArray(key), "newPass1!"));
		assertTrue(new Signer().verifyPassword(FileUtil.readFileInByteArray(key), pw) != 0);
		pressDialogButton(OK);
		// The screen finishes only after the success dialog's OK.
		assertTrue(screen.isFinishing());
	}

	/**
	 * Fills the old, new and confirm fields, in that order, then presses the button, so each call
	 * is one complete attempt.
	 */
	static void change(AHFWDCE005 screen, String old, String new1, String new2) {
		((EditText) screen.findViewById(R.id.ahfwdce005_edit1)).setText(old);
		((EditText) screen.findViewById(R.id.ahfwdce005_edit2)).setText(new1);
		((EditText) screen.findViewById(R.id.ahfwdce005_edit3)).setText(new2);
		screen.findViewById(R.id.ahfwdce005_bottom_btn1).performClick();
	}

	@Test
	public void chooseACertificateAndGiveItsPasswordOnTheKeypad() throws Exception {
		// CertListActivity reuses the ahfwdce003 list layout, with its own title and the menu
		// button hidden.
		CertListActivity list = Robolectric.buildActivity(CertListActivity.class).setup().get();
		assertEquals("인증서 선택", text(list, R.id.top_title_name));
		assertEquals(View.GONE, list.findViewById(R.id.ahfwdce_menu_btn).getVisibility());

		shadowOf((ListView) list.findViewById(R.id.ahfwdce003_list)).performItemClick(0);
		// Picking a row starts the keypad for a result under REQ_CODE_KEYPAD; the test answers
		// that request itself.
		ShadowActivity.IntentForResult keypad = shadowOf(list).getNextStartedActivityForResult();
		assertEquals(CertListActivity.REQ_CODE_KEYPAD, keypad.requestCode);

		// typeOnKeyPad builds the keypad's result for the typed text; a wrong password shows an
		// error and leaves the list open so the user can retry.
		shadowOf(list).receiveResult(keypad.intent, Activity.RESULT_OK, TestNpki.typeOnKeyPad(keypad.intent, "wrong12"));
		assertEquals("비밀번호가 잘못되었습니다.", latestDialogMessage());
		assertFalse(list.isFinishing());

		// With the right password the list finishes with RESULT_OK.
		shadowOf(list).receiveResult(keypad.intent, Activity.RESULT_OK, TestNpki.typeOnKeyPad(keypad.intent, TestNpki.password()));
		assertTrue(list.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
		// as the invoice screen receives it: parcelled across activities
		Parcel parcel = Parcel.obtain();
		// The result is written out and read back as the receiving activity would get it; the
		// rewind to position 0 is needed, or createFromParcel would start reading at the end of
		// the data.
		shadowOf(list).getResultIntent().writeToParcel(parcel, 0);
		parcel.setDataPosition(0);
		Intent toInvoice = Intent.CREATOR.createFromParcel(parcel);
		// Without the app's class loader the CertItem Parcelable in the extras could not be
		// unmarshalled.
		toInvoice.setExtrasClassLoader(CertItem.class.getClassLoader());
		assertEquals(TestNpki.password(), toInvoice.getStringExtra(CertListActivity.EXT_CERT_PASSWORD));
		CertItem chosen = toInvoice.getParcelableExtra(CertListActivity.EXT_CERT);
		assertEquals(certFile.getAbsolutePath(), chosen.certFile);
		assertEquals(CN, chosen.auth_name);
	}

	@Test
	public void aMissingPrivateKeyIsReported() throws Exception {
		CertListActivity list = Robolectric.buildActivity(CertListActivity.class).setup().get();
		shadowOf((ListView) list.findViewById(R.id.ahfwdce003_list)).performItemClick(0);
		ShadowActivity.IntentForResult keypad = shadowOf(list).getNextStartedActivityForResult();
		// The key is deleted after the keypad opened but before its answer, so the failure
		// surfaces at the password step; an error dialog appears and the list stays open.
		assertTrue(new File(TestNpki.USER_DIR, "signPri.key").delete());
		shadowOf(list).receiveResult(keypad.intent, Activity.RESULT_OK, TestNpki.typeOnKeyPad(keypad.intent, TestNpki.password()));
		assertEquals("인증서 개인키 파일을 찾을 수 없습니다.", latestDialogMessage());
		assertFalse(list.isFinishing());
	}
}
