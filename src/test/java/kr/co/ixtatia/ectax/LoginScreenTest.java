/*
 * Checks that login settings saved in the SETTING preferences are restored into the login form. It
 * also checks that a login with an empty password is refused without clearing the saved password.
 */
package kr.co.ixtatia.ectax;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.CheckBox;

import org.junit.Test;

public class LoginScreenTest extends AppTestSupport {

	@Test
	public void savedIdAndPasswordAreRestoredAndAnEmptyPasswordIsRefused() {
		initApp();
		// The keys are written before the screen is launched, so they are already there when the
		// form reads them at start.
		app.getSharedPreferences("SETTING", Context.MODE_PRIVATE).edit()
				.putString("saved_login_id", "tester").putBoolean("save_id_checked", true)
				.putString("saved_login_pw", "test1234").putBoolean("save_pw_checked", true).commit();
		LoginActivity login = launch(LoginActivity.class, null);
		assertEquals("tester", text(login.getWindow().getDecorView(), R.id.login_id));
		assertEquals("test1234", text(login.getWindow().getDecorView(), R.id.login_pw));
		assertTrue(((CheckBox) login.findViewById(R.id.save_login_pw_cbx)).isChecked());

		// Clearing the password field leaves only the restored ID, which makes the empty-password
		// check the one that fails.
		type(login, R.id.login_pw, "");
		click(login, "로그인");
		assertEquals("PASSWORD 정보가 없습니다.", dialogMessage());
		press(DialogInterface.BUTTON_POSITIVE);
		// The refused attempt leaves the stored password unchanged.
		assertEquals("test1234", app.getSharedPreferences("SETTING", Context.MODE_PRIVATE).getString("saved_login_pw", null));
	}
}
