/*
 * Shows a fixed notice page in a WebView with JavaScript and zoom on; a subclass can override
 * getNoticeURL to load another page.
 */
package kr.co.ixtatia.ectax;

import android.os.Bundle;
import android.webkit.WebView;

public class NoticeActivity extends UTBaseActivity {

	String url = "http://www.invoice-portal.example/service?command=netmania.sendbill.menu.MBIL.MBIL1000.command.MBIL1000LF";


	@Override
	protected void onCreate2(Bundle b) {
		super.onCreate2(b);

		setTopTitle("공지사항");
		
		WebView web_view = (WebView) findViewById(R.id.web_view);
		web_view.getSettings().setJavaScriptEnabled(true);
		web_view.getSettings().setSupportZoom(true);
		web_view.getSettings().setUseWideViewPort(true);
		// Takes a percentage, so the page starts at 26% zoom, which with the wide viewport fits a
		// wide page on screen.
		web_view.setInitialScale(26);
		web_view.loadUrl(getNoticeURL());
		
	}

	protected String getNoticeURL() {
		return url;
	}

	@Override
	protected int getContentViewId() {
		return R.layout.notice_board;
	}
}
