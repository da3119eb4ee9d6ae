package kr.co.ixtatia.ectax;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;

import com.minevo.util.TestNpki;

import kr.co.ixtatia.taxinv.db.DBManager;

import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Runs the app's screens under Robolectric on an empty copy of the bundled database. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestSupport {

	protected UniTaxApp app;

	@Rule
	public TestRule machinePaths = TestNpki.machinePaths();

	@Before
	public void emptyDatabase() throws Exception {
		app = (UniTaxApp) RuntimeEnvironment.getApplication();
		Field single = DBManager.class.getDeclaredField("dbManager");
		single.setAccessible(true);
		single.set(null, null);
		// UniTaxApp.onCreate put the asset in place, unless a file was already there
		SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDbPath(), null, SQLiteDatabase.OPEN_READWRITE);
		db.execSQL("delete from t_contact");
		db.execSQL("delete from t_customer");
		db.execSQL("delete from t_item");
		db.close();
	}

	/** What the splash screen sets up: the network manager, the database and the ASP list. */
	protected void initApp() {
		Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		idle(500);
		splash.finish();
	}

	protected void loggedIn() {
		app.login("tester", "test1234");
	}

	protected static void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	protected static <T extends Activity> T launch(Class<T> screen, Intent intent) {
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** The intent of the screen that from started last, which must be screen. */
	protected static Intent startedBy(Activity from, Class<? extends Activity> screen) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		org.junit.Assert.assertEquals(screen.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/** Opens the screen that from started last, as the system would. */
	protected static <T extends Activity> T next(Activity from, Class<T> screen) {
		return launch(screen, startedBy(from, screen));
	}

	/** Brings back the stopped screen of caller after finished, which request started, closed. */
	protected static void returnTo(ActivityController<?> caller, Intent request, Activity finished) {
		org.junit.Assert.assertTrue(finished.isFinishing());
		caller.restart().start();
		shadowOf(caller.get()).receiveResult(request, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
		caller.resume();
		idle(0);
	}

	/** Clicks the clickable view that shows label. */
	protected static void click(Activity a, String label) {
		View v = find(a.getWindow().getDecorView(), label);
		org.junit.Assert.assertNotNull(label, v);
		v.performClick();
		idle(0);
	}

	private static View find(View v, String label) {
		if (v instanceof TextView && v.isClickable() && label.equals(((TextView) v).getText().toString()))
			return v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = find(((ViewGroup) v).getChildAt(i), label);
				if (found != null)
					return found;
			}
		return null;
	}

	protected static AlertDialog dialog() {
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	protected static String dialogMessage() {
		AlertDialog d = dialog();
		return d == null || !d.isShowing() ? null : shadowOf(d).getMessage().toString();
	}

	protected static void press(int button) {
		dialog().getButton(button).performClick();
		idle(0);
	}

	protected static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	protected static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	protected static File databaseFile() {
		return new File(((UniTaxApp) RuntimeEnvironment.getApplication()).getDbPath());
	}
}
