/*
 * Checks app start-up in three ways. The splash screen loads the provider list and hands over to
 * the quick menu, whose back press logs out and closes it. A deleted database file is restored
 * from the bundled asset when the application is created again. A menu button starts the sales
 * lookup with its type extra.
 */
package kr.co.ixtatia.ectax;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import kr.co.ixtatia.taxinv.xmlbeans.ResASPListXMLBean;

import org.junit.Test;
import org.robolectric.Robolectric;

public class LaunchTest extends AppTestSupport {

	@Test
	public void splashLeadsToTheQuickMenuAndBackLogsOut() {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// Idling for half a second lets the splash screen's delayed work run, so that it closes
		// itself.
		idle(500);
		assertTrue(splash.isFinishing());
		// The first loaded provider has code ASP_004, and its toString gives its display name.
		ResASPListXMLBean.ASPItem asp = app.getAspListBean().getAspList().get(0);
		assertEquals("ASP_004", asp.getAsp_code());
		assertEquals("TaxService", asp.toString());

		MainActivity main = next(splash, MainActivity.class);
		assertEquals("빠른메뉴", text(main.getWindow().getDecorView(), R.id.topTitle));
		assertEquals("거래처 관리", text(main.getWindow().getDecorView(), R.id.menu8));

		// The user is logged in only at this point, so the back press can be seen to log out.
		loggedIn();
		main.onBackPressed();
		assertFalse(app.getLoginInfo().isLoggedIn());
		assertTrue(main.isFinishing());
	}

	@Test
	public void theBundledDatabaseIsCopiedWhenMissing() {
		// emptyDatabase opened this file during setup, so it exists and delete must succeed.
		assertTrue(databaseFile().delete());
		// onCreate copies the asset only when no file is present, which the delete above ensures.
		app.onCreate();
		SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDbPath(), null, SQLiteDatabase.OPEN_READONLY);
		// The LIKE pattern escapes the underscore so only names starting with t_ match; ordering
		// by name keeps the expected string fixed.
		Cursor c = db.rawQuery("select name from sqlite_master where type='table' and name like 't\\_%' escape '\\' order by name", null);
		StringBuilder tables = new StringBuilder();
		while (c.moveToNext()) tables.append(c.getString(0)).append(' ');
		c.close();
		db.close();
		// Each name is followed by a space, hence the trailing space.
		assertEquals("t_contact t_customer t_item ", tables.toString());
	}

	@Test
	public void aMenuButtonOpensItsScreen() {
		initApp();
		MainActivity main = launch(MainActivity.class, null);
		main.findViewById(R.id.menu3).performClick();
		android.content.Intent i = shadowOf(main).getNextStartedActivity();
		assertEquals(BillReferenceActivity.class.getName(), i.getComponent().getClassName());
		// menu3 opens the bill lookup with the sales invoice type.
		assertEquals("INVOICE_TYPE_SELL", i.getStringExtra("BILLREFERENCEACTIVITY"));
	}
}
