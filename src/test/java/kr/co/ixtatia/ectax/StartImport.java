package kr.co.ixtatia.ectax;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.bramevik.ui.app.sign.AHFWDCE002;
import com.bramevik.ui.app.sign.AHFWDCE003;
import com.bramevik.ui.app.sign.RoamingKeyCert2;

import org.robolectric.shadows.ShadowToast;

/**
 * Part of the README's start (StartApp with -Dstart.import=<IDN>): from the quick menu, the options menu's certificate
 * import (AHFWDCE002) with that number, then RoamingKeyCert2 shows its code and waits, as the app does, for the
 * certificate that CertUploader puts on the relay stand-in; the list of stored certificates is printed at the end.
 */
class StartImport {

	static void run(MainActivity main, String idn, int relayPort) throws InterruptedException {
		shadowOf(main).clickMenuItem(R.id.menu_auth);
		AHFWDCE002 form = AppTestSupport.next(main, AHFWDCE002.class);
		((EditText) form.findViewById(R.id.ahfwdce002_resident_input)).setText(idn);
		StartApp.show(form);
		form.fetchAuthNumberClicked(form.findViewById(R.id.ahfwdce002_receive_certify));
		Intent request = shadowOf(form).getNextStartedActivity();
		RoamingKeyCert2 wait = AppTestSupport.launch(RoamingKeyCert2.class, request);
		StartApp.show(wait);
		System.out.println("upload for the code above, e.g. the test certificate:\n  java -Dectax.relay.port=" + relayPort
				+ " -cp target/test-classes:$(cat target/cp.txt) relay.CertUploader " + idn + " <code>");
		while (!wait.isFinishing()) {
			Thread.sleep(200);
			AppTestSupport.idle(0);
		}
		shadowOf(form).receiveResult(request, shadowOf(wait).getResultCode(), shadowOf(wait).getResultIntent());
		System.out.println("== toast: " + ShadowToast.getTextOfLatestToast());
		Intent list = shadowOf(form).getNextStartedActivity();
		if (list != null) {
			StartApp.show(AppTestSupport.launch(AHFWDCE003.class, list));
		}
	}
}
