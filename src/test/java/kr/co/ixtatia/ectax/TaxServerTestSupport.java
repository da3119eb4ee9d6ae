package kr.co.ixtatia.ectax;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;

import com.bramevik.ui.app.sign.CertListActivity;
import com.bridelin.ui.VaneDialog;
import com.minevo.cert.one.CertItem;
import com.minevo.util.TestNpki;

import java.io.File;
import java.io.IOException;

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

	/** Answers the certificate choice that screen started: the test certificate of stubs/cert and its password. */
	protected static void chooseTestCertificate(Activity screen) throws IOException {
		Intent pick = startedBy(screen, CertListActivity.class);
		CertItem cert = new CertItem();
		cert.certFile = new File("stubs/cert/signCert.der").getAbsolutePath();
		shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra(CertListActivity.EXT_CERT, cert)
				.putExtra(CertListActivity.EXT_CERT_PASSWORD, TestNpki.password()));
	}

	protected void loginAsTester() throws InterruptedException {
		login("tester", "test1234");
		awaitAlert();
		press(AlertDialog.BUTTON_POSITIVE);
	}
}
