/*
 * Shows one tax or trade invoice in a WebView and lets the user act on it, based on status codes
 * passed in the launching Intent. onCreate2 reads the Intent extras, shows the action buttons that
 * match the invoice type and statuses, and requests the invoice. onResponseDataArrived handles two
 * replies: invoice HTML, which is Base64-decoded and loaded into the WebView, and a processing
 * result, which is shown and then returned to the caller with the list position. The button
 * handlers confirm through dialogs, then send a PROCESS request with code 3 (accept), 1 (tax
 * office report), 2 (reject, with reason) or 0 (resend, with email).
 */
package kr.co.ixtatia.ectax;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.sa.minevo.security.util.encoders.Base64;
import com.bridelin.base.NeedLogin;
import com.bridelin.base.OutputBean;
import com.bridelin.util.DialogHelper;
import com.bridelin.util.Log;
import com.bridelin.util.Util;

import kr.co.ixtatia.taxinv.bean.Invoice;
import kr.co.ixtatia.taxinv.xmlbeans.Action;
import kr.co.ixtatia.taxinv.xmlbeans.ReqMessageBean;
import kr.co.ixtatia.taxinv.xmlbeans.RequestBean;
import kr.co.ixtatia.taxinv.xmlbeans.ResGetTaxInvoiceXMLBean;
import kr.co.ixtatia.taxinv.xmlbeans.ResProcessTaxInvoiceXMLBean;

public class WebInvoceDetailActivity extends UTBaseActivity implements NeedLogin {

	static final String BTN_NTS_REPORT = "1";
	static final String BTN_ACCEPT_REJECT = "2";
	static final String BTN_NOT_RESEND_EMAIL = "9";

	/** 매입, 매출 */
	String invoiceType;
	/**
	 * Invoice key sent as ASP_REF_ID in every request from this screen.
	 */
	String aspRefId;

	protected static Invoice toShowInvoice;

	/**
	 * List position from the caller, or -1 if absent; it is sent back unchanged in the result
	 * Intent after processing.
	 */
	int position;
	String statProcessCode;
	String statEseroCode;

	// 이메일 발송, 거부사유 입력 화면에서 텍스트가 이메일일때 사용
	static final private String INPUT_BOX_EMAIL_HINT = "email";
	static final private String INPUT_BOX_REJECT_HINT = "거부사유";
	/**
	 * Contact email from the last invoice reply; it pre-fills the resend dialog.
	 */
	String replayEmail;
	String telNum;

	@Override
	protected void onCreate2(Bundle savedInstanceState) {
		super.onCreate2(savedInstanceState);

		// 매출 매입 type
		invoiceType = getIntent().getStringExtra(
				"BILLREFERENCEACTIVITY");
		aspRefId = getIntent().getStringExtra("EXT_ASP_REF_ID");
		// "AP" for both buy types and "AR" for everything else, including a missing type.
		String arapDiv = "AR";
		if ("INVOICE_TYPE_BUY".equals(invoiceType)
				|| "INVOICE_TYPE_BUY_S".equals(invoiceType)) {
			arapDiv = "AP";
		}

		// 화면 하단 버튼 설정용 정보
		position = getIntent().getIntExtra("EXT_POSITION", -1);
		statProcessCode = getIntent().getStringExtra(
				"EXT_STAT_PROCESS");
		statEseroCode = getIntent().getStringExtra("EXT_STAT_ESERO");

		Log.i(TAG, "@@ invoiceType=", invoiceType, " position=", position);
		Log.i(TAG, "@@ statProcessCode=", statProcessCode,
				" statEseroCode=", statEseroCode);

		//버튼 보여질 조건 : 진행상태(STAT_PROCESS), 국세청상태(STAT_ESERO)코드별
		if( "INVOICE_TYPE_BUY".equals(invoiceType) ){
			if( "2".equals(statProcessCode) ) {
				findViewById(R.id.receive_ok_btn).setVisibility(View.VISIBLE);
				findViewById(R.id.receive_reject_btn).setVisibility(View.VISIBLE);
			}
		}
		else if( "INVOICE_TYPE_SELL".equals(invoiceType) ){
			if( "1".equals(statEseroCode) ){
				findViewById(R.id.nts_report_btn).setVisibility(View.VISIBLE);
			}
			if( ! "9".equals(statProcessCode) ){
				findViewById(R.id.mail_resend_btn).setVisibility(View.VISIBLE);
			}
		}
		//BuyS
		else if( "INVOICE_TYPE_BUY_S".equals(invoiceType) ){
			if( "2".equals(statProcessCode) ){
				// 수신승인 / 수신거부 버튼 명칭 변경
				Button acceptBtn = (Button) findViewById(R.id.receive_ok_btn);
				acceptBtn.setText("승인");
				acceptBtn.setVisibility(View.VISIBLE);
				Button rejectBtn = (Button) findViewById(R.id.receive_reject_btn);
				rejectBtn.setText("거부(반려)");
				rejectBtn.setVisibility(View.VISIBLE);
			}
		}

		// 서버요청
		requestGetTaxInvoice(aspRefId, arapDiv);
	}

	private void requestGetTaxInvoice(String aspRefId, String arapDiv) {
		ReqMessageBean msgBean = new ReqMessageBean();

		msgBean.put("ASP_REF_ID", aspRefId);
		msgBean.put("ARAP_DIV", arapDiv);

		String session = getApp().getLoginInfo().getSession();
		Action action = null;
		// Only SELL and BUY use the tax-invoice action; BUY_S and any other value, null included,
		// fall to the trade-invoice action.
		if ("INVOICE_TYPE_SELL".equals(invoiceType) || "INVOICE_TYPE_BUY".equals(invoiceType))
			action = Action.GET_TAXINVOICE;
		else
			action = Action.GET_TRADEINVOICE;
		RequestBean requestBean = new RequestBean(action, session, msgBean);

		requestData(requestBean);
	}

	@Override
	public void onResponseDataArrived(OutputBean resultBean) {
		if (resultBean instanceof ResGetTaxInvoiceXMLBean) {
			ResGetTaxInvoiceXMLBean oBean = (ResGetTaxInvoiceXMLBean) resultBean;
			String html = oBean.getHtmltax();
			// new String(byte[]) decodes with the platform default charset, not a fixed one.
			String html2 = new String(Base64.decode(html));

			replayEmail = oBean.getContactEmail();

			showTaxInvoiceWebView(html2, replayEmail);
		}
		else if (resultBean instanceof  ResProcessTaxInvoiceXMLBean) {
			String msg = ((ResProcessTaxInvoiceXMLBean) resultBean).getResp_msg();
			DialogHelper.alertDialog( context, msg, new DialogHelper.CallBack() {
				@Override
				public void onPressButton(DialogHelper.ALERT btnType) {
					//처리된 position 전달.
					Intent intent = new Intent();
					// The caller gets back the same position it passed in, so it can tell which
					// row was processed.
					intent.putExtra( "EXT_POSITION", position );
					setResult( RESULT_OK, intent );

					finish();
				}
			});
		}
	}

	private void showTaxInvoiceWebView(String html, String email) {
		String mimeType = "text/html";
		String encoding = "utf-8";

		// Escaping must happen before loadData, because that call puts the markup into a data URL.
		html = replaceSpecialChar(html);
		Log.d(TAG, new Object[] { "html=", html });

		WebView web_view = (WebView) findViewById(R.id.web_view);
		web_view.loadData(html, mimeType, encoding);
		web_view.getSettings().setSupportZoom(true);
		web_view.getSettings().setUseWideViewPort(true);
	}

	/**
	 * Percent-encodes '#', '%', apostrophe and '?' one char at a time so the data URL keeps the
	 * whole page; for example "50% #1?" becomes "50%25 %231%3f". Other chars are copied as they
	 * are.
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
		return R.layout.web_invoice;
	}

	/** 승인 버튼 */
	public void onAcceptReceive(View v) {
		DialogHelper.alertDialog(
				context, "수신승인", "수신 승인하시겠습니까?"
				, DialogHelper.ALERT.OK_AND_CANCEL
				, new DialogHelper.CallBack() {

			@Override
			public void onPressButton(DialogHelper.ALERT btnType) {
				if( btnType == DialogHelper.ALERT.OK ){
					//매출/매입구분에 따라 tradeInv, taxInv
					if( "INVOICE_TYPE_SELL".equals(invoiceType) || "INVOICE_TYPE_BUY".equals(invoiceType) ) {
						// Code 3 is accept; an empty value is passed because acceptance needs no
						// text.
						requestProcessTaxInvoice(3, aspRefId, "");
					} else {
						requestProcessTradeInvoice(3, aspRefId, "");
					}
				}
			}
		}
		);

	}

	/** 거래명세서 처리 서버요청 */
	protected void requestProcessTradeInvoice(int processCode, String aspRefId, String value) {
		ReqMessageBean msgBean = new ReqMessageBean();

		msgBean.put( "ASP_REF_ID", aspRefId );
		msgBean.put( "PROCESS", processCode+"" );
		// VALUE is sent only for code 2 (reject), so a value passed with any other code is
		// dropped.
		if( 2 == processCode )
			msgBean.put( "VALUE", value );		//Reject

		String session = getApp().getLoginInfo().getSession();
		RequestBean requestBean = new RequestBean(Action.PROCESS_TRADEINVOICE, session, msgBean );

		requestData(requestBean);
	}

	/** 거부 */
	public void onRejectReceive(View v) {
		// Dialog id 2 selects the reject setup in onPrepareDialog; any id other than 0 does the
		// same.
		showDialog(2);
	}

	/** 재전송 */
	public void onMailResendClicked(View v) {
		// Dialog id 0 selects the email setup in onPrepareDialog.
		showDialog(0);
	}

	/** 국세청 신고 */
	public void onNTSReportClicked(View v) {
		DialogHelper.alertDialog(
				context, "국세청신고", "국세청에 신고하시겠습니까?"
				, DialogHelper.ALERT.OK_AND_CANCEL
				, new DialogHelper.CallBack() {

					@Override
					public void onPressButton(DialogHelper.ALERT btnType) {
						if( btnType == DialogHelper.ALERT.OK ){
							requestProcessTaxInvoice(1, aspRefId, "");
						}
					}
				}
		);
	}

	/** 재전송, 거부 에서 공통 사용 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		EditText edt = (EditText) dialog.findViewById(R.id.input_box_edt);
		TextView lable = (TextView) dialog.findViewById(R.id.alert_msg_txv);

		// The hint set here is what the positive button later checks to tell resend from reject,
		// so the two hint constants must stay distinct.
		if( 0 == id ){
			dialog.setTitle("이메일 입력");
			edt.setText(replayEmail);
			edt.setHint(INPUT_BOX_EMAIL_HINT);
			lable.setText("email을 입력해주세요.");
		}else{
			dialog.setTitle("거부 사유 입력");
			edt.setText("");
			edt.setHint(INPUT_BOX_REJECT_HINT);
			lable.setText("거부사유를 입력해주세요.");
		}

		super.onPrepareDialog(id, dialog);
	}

	@Override
	protected Dialog onCreateDialog(int layoutId) {
		// One dialog is built per id and shared by resend and reject; its title and texts are set
		// per use in onPrepareDialog.
		LayoutInflater factory = LayoutInflater.from(this);
		final View textEntryView = factory.inflate(
				R.layout.alert_dialog_text_entry, null);
		return new AlertDialog.Builder(this)
				.setIcon(R.drawable.alert_dialog_icon)
				.setTitle("거부 사유 입력")
				.setView(textEntryView)
				.setPositiveButton("확인", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
										int whichButton) {
						EditText edt = (EditText) textEntryView
								.findViewById(R.id.input_box_edt);
						String inputText = edt.getText().toString();
						int processCode;

						// 재전송여부 검사/처리
						if( INPUT_BOX_EMAIL_HINT.equals(edt.getHint()) ){
							processCode = 0;
							if( validateEmptyWithToast(edt, "재전송할 이메일을 입력해주세요.") ){
								// On bad input the dialog has already closed, so it is reopened
								// after 100 ms through the same click handler. That resets the
								// field, so the resend field holds the stored email again.
								new Handler().postDelayed(new Runnable(){
									@Override
									public void run() {
										onMailResendClicked(null);
									}
								}, 100);
										return;

							} else if( ! Util.isEmail(inputText) ){

								Toast.makeText(context, "이메일의 형식이 잘못됐습니다.",
										Toast.LENGTH_SHORT).show();
								new Handler().postDelayed(new Runnable(){
									@Override
									public void run() {
										onMailResendClicked(null);
									}
								}, 100);
								return;
							}
						} else {
							processCode = 2;

							// A reject reason only has to be non-empty; its content is not
							// checked.
							if( validateEmptyWithToast(edt, "거부사유를 입력 해주세요.") ){
								new Handler().postDelayed(new Runnable(){
									@Override
									public void run() {
										onRejectReceive(null);
									}
								}, 100);
								return;
							}
						}

						//매출/매입구분에 따라 tradeInv, taxInv
						if("INVOICE_TYPE_SELL".equals(invoiceType) || "INVOICE_TYPE_BUY".equals(invoiceType) ) {
							requestProcessTaxInvoice(processCode, aspRefId, inputText);
						} else {
							requestProcessTradeInvoice(processCode, aspRefId, inputText);
						}
					}
				})
				.setNegativeButton("취소", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
										int whichButton) {
					}
				}).create();
	}

	/** 전화걸기 */
	public static void phonecall(Activity caller, String number) {
		// ACTION_DIAL opens the dialer with the number filled in but does not place the call.
		final Intent intent = new Intent(Intent.ACTION_DIAL);
		intent.setData(Uri.parse("tel:" + number));
		caller.startActivity(intent);
	}
}
