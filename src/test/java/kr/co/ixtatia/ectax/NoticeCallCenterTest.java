/*
 * Checks the notice and call-centre screens in two ways. The first uses the provider's own pages:
 * their URLs and phone number are copied from the first loaded provider into LoginInfo, as the
 * login screen would do. The second uses the options menu entries, which open fixed pages and
 * numbers. Each call-centre screen is checked for the page it loads and for the dial intent its
 * call button starts.
 */
package kr.co.ixtatia.ectax;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.bridelin.base.LoginInfo;

import kr.co.ixtatia.taxinv.xmlbeans.ResASPListXMLBean;

import org.junit.Test;

public class NoticeCallCenterTest extends AppTestSupport {

	@Test
	public void noticeAndCallCentreOfTheProviderAndOfTheOptionsMenu() {
		initApp();
		// what the login screen keeps of the provider chosen
		ResASPListXMLBean.ASPItem asp = app.getAspListBean().getAspList().get(0);
		LoginInfo info = app.getLoginInfo();
		info.setNoticeUrl(asp.getNoti_url());
		info.setHomeUrl(asp.getHome_url());
		info.setTelNum(asp.getTel());
		loggedIn();
		MainActivity main = launch(MainActivity.class, null);

		main.findViewById(R.id.menu10).performClick();
		// menu10 loads the notice URL stored in LoginInfo.
		assertEquals(asp.getNoti_url(), loadedUrl(next(main, SiteNoticeActivity.class)));
		main.findViewById(R.id.menu11).performClick();
		SiteCallCenterActivity site = next(main, SiteCallCenterActivity.class);
		assertEquals(asp.getHome_url(), loadedUrl(site));
		// The dial intent carries the provider's tel value with a tel: prefix.
		assertEquals("tel:000-0000-0000", dialled(site));

		shadowOf(main).clickMenuItem(R.id.menu_notice);
		// The options-menu notice loads a fixed page rather than the provider's URL.
		assertEquals("http://www.invoice-portal.example/service?command=netmania.sendbill.menu.MBIL.MBIL1000.command.MBIL1000LF",
				loadedUrl(next(main, NoticeActivity.class)));
		shadowOf(main).clickMenuItem(R.id.menu_callcenter);
		CallCenterActivity cs = next(main, CallCenterActivity.class);
		assertEquals("02-0000-0000", text(cs.getWindow().getDecorView(), R.id.call_num));
		assertEquals("tel:02-0000-0000", dialled(cs));
	}

	/**
	 * Returns the URL last passed to loadUrl on the screen's web_view.
	 */
	private static String loadedUrl(Activity a) {
		return shadowOf((WebView) a.findViewById(R.id.web_view)).getLastLoadedUrl();
	}

	/**
	 * Clicks the 전화걸기 button, checks that it started an ACTION_DIAL intent, and returns that
	 * intent's data string.
	 */
	private static String dialled(Activity a) {
		click(a, "전화걸기");
		Intent dial = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		return dial.getDataString();
	}
}
