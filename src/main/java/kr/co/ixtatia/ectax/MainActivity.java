/*
 * Quick-menu screen. On creation it restarts SplashActivity when the app holds no ASP list;
 * otherwise it shows that list's server message if there is one. Each menu button is mapped by
 * view id to a target activity, some with title and type extras. Leaving by back logs the app out.
 */
package kr.co.ixtatia.ectax;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.bridelin.util.DialogHelper;
import com.bridelin.util.Log;
import com.bridelin.util.UIUtil;
import com.bridelin.util.Util;

import kr.co.ixtatia.taxinv.xmlbeans.ResASPListXMLBean;

public class MainActivity extends UTBaseActivity {
	@Override
	public void onCreate2(final Bundle savedInstanceState) {
		super.onCreate2(savedInstanceState);

		ResASPListXMLBean aspListBean = getApp().getAspListBean();

		// Without an ASP list the splash screen is started, and setTopTitle below still runs for
		// this screen.
		if (aspListBean == null)
			UIUtil.startActivityClearSingleTop(this, SplashActivity.class);
		else {
			final String serverMessage = aspListBean.getSvrmsg();
			if (Util.isNotEmpty(serverMessage))
				DialogHelper.alertDialog(context, serverMessage);
		}
		
		setTopTitle("빠른메뉴");
	}

	/**
	 * Four menus share BillReferenceActivity; each passes its own BILLREFERENCEACTIVITY value
	 * together with a matching TITLE_TEXT, so the extra alone selects the list type.
	 */
	public void onMainMenuClicked(final View v) {
		final Intent i = new Intent();

		final int id = v.getId();
		Log.i(TAG, "@ main menu id = ", id);
		switch (id) {
		case R.id.menu1:
			i.setClass(this, InvoiceIssueActivity.class);
			break;
		case R.id.menu2:
			i.setClass(this, SearchInvoiceActivity.class);
			i.putExtra("TITLE_TEXT", "역발행 조회");
			break;
		case R.id.menu3:
			i.setClass(this, BillReferenceActivity.class);
			i.putExtra("TITLE_TEXT", "매출 세금계산서 조회");
			i.putExtra("BILLREFERENCEACTIVITY", "INVOICE_TYPE_SELL");
			break;
		case R.id.menu4:
			i.setClass(this, BillReferenceActivity.class);
			i.putExtra("TITLE_TEXT", "매입 세금계산서 조회");
			i.putExtra("BILLREFERENCEACTIVITY", "INVOICE_TYPE_BUY");
			break;
		case R.id.menu5:
			i.setClass(this, BillReferenceActivity.class);
			i.putExtra("TITLE_TEXT", "매출 거래명세서 조회");
			i.putExtra("BILLREFERENCEACTIVITY", "INVOICE_TYPE_SELL_S");
			break;
		case R.id.menu6:
			i.setClass(this, BillReferenceActivity.class);
			i.putExtra("TITLE_TEXT", "매입 거래명세서 조회");
			i.putExtra("BILLREFERENCEACTIVITY", "INVOICE_TYPE_BUY_S");
			break;
		case R.id.menu7:
			i.setClass(this, SearchNTSActivity.class);
			break;
		case R.id.menu8:
			i.setClass(this, CustomerListActivity.class);
			break;
		case R.id.menu9:
			i.setClass(this, ItemListActivity.class);
			break;
		case R.id.menu10:
			i.setClass(this, SiteNoticeActivity.class);
			break;
		case R.id.menu11:
			i.setClass(this, SiteCallCenterActivity.class);
			break;

		default:
			break;
		}
		startActivity(i);
	}

	@Override
	protected int getContentViewId() {
		return R.layout.main;
	}
	/**
	 * Calls logout before the default back handling, so leaving this screen by back always logs
	 * out first.
	 */
	@Override
	public void onBackPressed(){
		getApp().logout();
		
		super.onBackPressed();
	}
}
