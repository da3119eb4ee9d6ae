/*
 * Shows the tax office reporting status as a server-built HTML page in a WebView. onCreate2 sets
 * the title and sends a single STAT_ESERO_SEND request built from date and search extras in the
 * launching Intent. The reply's Base64 HTML is decoded, escaped for a data URL, and loaded at a
 * fixed initial zoom. No buttons or dialogs act on the result.
 */
package kr.co.ixtatia.ectax;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

import com.sa.minevo.security.util.encoders.Base64;
import com.bridelin.base.NeedLogin;
import com.bridelin.base.OutputBean;
import com.bridelin.util.Log;

import kr.co.ixtatia.taxinv.bean.Invoice;
import kr.co.ixtatia.taxinv.xmlbeans.Action;
import kr.co.ixtatia.taxinv.xmlbeans.ReqMessageBean;
import kr.co.ixtatia.taxinv.xmlbeans.RequestBean;
import kr.co.ixtatia.taxinv.xmlbeans.ResStatEseroSendXMLBean;

public class WebNTSDetailActivity extends UTBaseActivity implements NeedLogin {

	static final String BTN_NTS_REPORT = "1";
	static final String BTN_ACCEPT_REJECT = "2";
	static final String BTN_NOT_RESEND_EMAIL = "9";

	/** 매입, 매출 */
	String invoiceType;
	String aspRefId;
	
	protected static Invoice toShowInvoice;

	int position;
	String statProcessCode;
	String statEseroCode;
	
	String replayEmail;
	String telNum;	

	@Override
	protected void onCreate2(Bundle savedInstanceState) {
		super.onCreate2(savedInstanceState);

		setTopTitle("국세청 신고현황");

		// 서버요청
		requestStatEseroSend();
	}

	private void requestStatEseroSend() {
		Intent intent = getIntent();

		ReqMessageBean msgBean = new ReqMessageBean();
		msgBean.put("DATE_TYPE", intent.getStringExtra("EXT_DATE_TYPE"));
		msgBean.put("FROM_DATE", intent.getStringExtra("EXT_FROM_DATE"));
		msgBean.put("TO_DATE", intent.getStringExtra("EXT_TO_DATE"));
		String searchCondition = intent.getStringExtra("EXT_SEARCH_STRING");
		// Search type and string are sent only together, and only when the search string is
		// non-empty; otherwise the request filters by date alone.
		if(isNotEmpty(searchCondition)) {
			msgBean.put("SEARCH_TYPE", intent.getStringExtra("EXT_SEARCH_TYPE"));
			msgBean.put("SEARCH_STRING", searchCondition);
		}
		
		String session = getApp().getLoginInfo().getSession();
		Action action = Action.STAT_ESERO_SEND;

		RequestBean requestBean = new RequestBean(action, session, msgBean);

		requestData(requestBean);
	}
	
	@Override
	public void onResponseDataArrived(OutputBean resultBean) {
		// Replies of any other type are ignored, so the page stays empty.
		if (resultBean instanceof ResStatEseroSendXMLBean) {
			ResStatEseroSendXMLBean oBean = (ResStatEseroSendXMLBean) resultBean;
			String html = oBean.getHtml_b64();
			// Decoded with the platform default charset, as on the invoice screen.
			String html2 = new String(Base64.decode(html));
			
			showTaxInvoiceWebView(html2);
		}
	}

	private void showTaxInvoiceWebView(String html) {
		String mimeType = "text/html";
		String encoding = "utf-8";

		// Escapes '#', '%', apostrophe and '?' first so loadData's data URL does not cut or
		// misread the page.
		html = replaceSpecialChar(html);
		Log.d(TAG, new Object[] { "html=", html });

		WebView web_view = (WebView) findViewById(R.id.web_view);
		web_view.loadData(html, mimeType, encoding);
		web_view.getSettings().setSupportZoom(true);
		web_view.getSettings().setUseWideViewPort(true);
		// Starts at 26 percent zoom; with zoom support enabled, the user can enlarge it.
		web_view.setInitialScale( 26 );
	}

	/**
	 * Copy of the invoice screen's escaper: for example "a?b" becomes "a%3fb", and other chars
	 * pass through unchanged.
	 */
	private String replaceSpecialChar(String html) {
		StringBuffer replacedBuf = new StringBuffer(html.length());
		for (char c : html.toCharArray()) {
			switch(c) {
			case '#':
				replacedBuf.append("%23");
				break;
			case '%':
				replacedBuf.append("%25");
				break;
			case 0x27:
				replacedBuf.append("%27");
				break;
			case 0x3F:
				replacedBuf.append("%3f");
				break;
			default :
				replacedBuf.append(c);
				break;
			}
		}
		String retString = replacedBuf.toString();
		return retString;
	}

	@Override
	protected int getContentViewId() {
		return R.layout.web_nts;
	}
}
