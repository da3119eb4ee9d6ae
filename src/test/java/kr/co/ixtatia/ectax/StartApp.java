package kr.co.ixtatia.ectax;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import relay.CertRelay;
import taxserver.TaxServer;

/**
 * The README's start: starts the tax service and certificate relay stand-ins on this machine, launches the app from
 * SplashActivity under Robolectric and prints what the quick menu shows (with -Dstart.import=<IDN>, then a
 * certificate import through the relay: StartImport). Not one of the tests
 * (the name matches no test pattern); run it with -Dtest=StartApp.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		TaxServer server = TaxServer.start(Integer.getInteger("taxserver.port", 0)).useForApp();
		System.out.println("tax service stand-in: main " + server.mainUrl() + "  ASP " + server.aspUrl());
		CertRelay relay = new CertRelay();
		relay.start(Integer.getInteger("relay.port", 0));
		relay.useForApp();
		try {
			Activity splash = AppTestSupport.launch(SplashActivity.class, null);
			show(splash);
			AppTestSupport.idle(500);
			MainActivity main = AppTestSupport.next(splash, MainActivity.class);
			show(main);
			if (System.getProperty("start.import") != null)
				StartImport.run(main, System.getProperty("start.import"), relay.getPort());
		} finally {
			server.stop();
			relay.stop();
		}
	}

	static void show(Activity screen) {
		System.out.println("== " + screen.getClass().getSimpleName());
		print(screen.getWindow().getDecorView());
	}

	private static void print(View v) {
		if (v.getVisibility() != View.VISIBLE)
			return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0)
			System.out.println((v.isClickable() ? "  [" : "  ") + ((TextView) v).getText() + (v.isClickable() ? "]" : ""));
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				print(((ViewGroup) v).getChildAt(i));
	}
}
