package kr.co.ixtatia.ectax;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;

import com.bridelin.ui.VaneDialog;

import org.junit.After;
import org.junit.Before;
import org.robolectric.shadows.ShadowDialog;

import taxserver.TaxServer;

/** Screens that talk to the tax service, here the stand-in of stubs/taxserver on this machine. */
public abstract class TaxServerTestSupport extends AppTestSupport {

	protected TaxServer server;

	@Before
	public void startServer() throws Exception {
		server = TaxServer.start(0).useForApp();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Waits while the request thread works until an alert shows, and returns its message. */
	protected static String awaitAlert() throws InterruptedException {
		for (int i = 0; i < 500; i++) {
			idle(0);
			Dialog d = ShadowDialog.getLatestDialog();
			// the progress dialog of a request is an AlertDialog too
			if (d instanceof AlertDialog && !(d instanceof VaneDialog) && d.isShowing()) {
				return dialogMessage();
			}
			Thread.sleep(20);
		}
		throw new AssertionError("no alert");
	}

	/** Waits while the request thread works until done holds. */
	protected static void await(java.util.function.BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			Thread.sleep(20);
			idle(0);
		}
		org.junit.Assert.assertTrue("timed out", done.getAsBoolean());
	}

	/** Logs in as tester on the login screen; returns that screen with the server's message showing. */
	protected LoginActivity login(String id, String password) throws InterruptedException {
		initApp();
		LoginActivity login = launch(LoginActivity.class, new Intent(app, LoginActivity.class));
		type(login, R.id.login_id, id);
		type(login, R.id.login_pw, password);
		// the button's android:onClick (the title reads 로그인 too)
		login.onLoginClicked(null);
		return login;
	}

	protected void loginAsTester() throws InterruptedException {
		login("tester", "test1234");
		awaitAlert();
		press(AlertDialog.BUTTON_POSITIVE);
	}
}
