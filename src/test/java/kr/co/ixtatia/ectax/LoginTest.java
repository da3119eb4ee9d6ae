/*
 * Logs in through the login screen against the test server and checks what the app keeps
 * afterwards. It then walks through the server's error codes: a bad password, a session the server
 * no longer knows, and an app version below what the server accepts. Login is reached from a
 * screen that needs it. That screen finishes at once and starts the login screen, and it is
 * started again once login succeeds.
 */
package kr.co.ixtatia.ectax;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.widget.CheckBox;

import com.bridelin.base.BaseApp;

import org.junit.Test;
import org.robolectric.Robolectric;

public class LoginTest extends TaxServerTestSupport {

	@Test
	public void loginThroughBothServersReturnsToTheScreenThatAsked() throws Exception {
		initApp();
		// finished in onCreate, the screen goes no further, as on a device
		SiteNoticeActivity gate = Robolectric.buildActivity(SiteNoticeActivity.class).create().get();
		assertTrue(gate.isFinishing());
		LoginActivity login = next(gate, LoginActivity.class);

		// An empty ID is refused first, before the password is looked at.
		login.onLoginClicked(null);
		idle(0);
		assertEquals("ID 정보가 없습니다.", dialogMessage());
		press(AlertDialog.BUTTON_POSITIVE);

		type(login, R.id.login_id, "tester");
		type(login, R.id.login_pw, "test1234");
		((CheckBox) login.findViewById(R.id.save_login_id_cbx)).setChecked(true);
		// Because the save-ID box is ticked, a successful login stores the ID in SETTING.
		login.onLoginClicked(null);
		assertEquals("테스트 서비스에 로그인 되었습니다.", awaitAlert());
		assertTrue(app.getLoginInfo().isLoggedIn());
		// The session the app holds maps back to the tester account on the server.
		assertEquals("tester", server.userOf(app.getLoginInfo().getSession()));
		assertEquals("1234567890", app.getLoginInfo().getIdn());
		assertEquals("tester", app.getSharedPreferences("SETTING", Context.MODE_PRIVATE).getString("saved_login_id", null));

		press(AlertDialog.BUTTON_POSITIVE);
		// After the success alert, the screen that asked for login is started again, and this time
		// it stays open.
		assertFalse(next(login, SiteNoticeActivity.class).isFinishing());
	}

	@Test
	public void serverErrorCodes() throws Exception {
		// any other code: shown with its message, nobody logged in
		login("tester", "wrong");
		// The alert shows the result code together with the server's message.
		assertEquals("RESCODE:10002 아이디 또는 비밀번호가 맞지 않습니다.", awaitAlert());
		assertFalse(app.getLoginInfo().isLoggedIn());
		press(AlertDialog.BUTTON_POSITIVE);

		// 41218: a session the server does not know logs the user out
		app.login("tester", "test1234").setSession("expired");
		// Opening a list with a session the server doesn't know hits the 41218 path on the list's
		// first request.
		Intent list = new Intent(app, BillReferenceListActivity.class).putExtra("BILLREFERENCEACTIVITY", "INVOICE_TYPE_SELL");
		launch(BillReferenceListActivity.class, list);
		assertEquals("RESCODE:41218 세션이 만료되었습니다. 다시 로그인해 주십시오.", awaitAlert());
		assertFalse(app.getLoginInfo().isLoggedIn());
		press(AlertDialog.BUTTON_POSITIVE);

		// 99999: an app older than the server accepts is told to upgrade and closes
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 0;
		// With versionCode set to 0, the server answers the login with 99999.
		LoginActivity login = login("tester", "test1234");
		assertEquals("최신버전이 아닙니다. 업그레이드 후 사용하세요", awaitAlert());
		press(AlertDialog.BUTTON_POSITIVE);
		// The upgrade path starts MainActivity with FINISH_APP set to true.
		assertTrue(startedBy(login, MainActivity.class).getBooleanExtra(BaseApp.FINISH_APP, false));
	}
}
