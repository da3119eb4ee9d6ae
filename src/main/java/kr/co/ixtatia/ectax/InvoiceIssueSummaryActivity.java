/*
 * Shows a tax invoice as a list of label and value rows and, for a reverse-issue request, lets the
 * user issue or reject it. The BILLREFERENCEACTIVITY extra picks the mode: the reverse mode
 * fetches the invoice from the server, while any other value shows the invoice already placed in
 * toShowInvoice. In reverse mode, issuing is a chain of steps: a certificate is picked in
 * CertListActivity, an InvoiceIssueDelegate is built from its result, and the delegate signs
 * unsignedTax through the hash and new-invoice responses. Every server reply comes back through
 * onResponseDataArrived, which branches on the reply's type.
 */
package kr.co.ixtatia.ectax;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.minevo.app.security.CryptoException;
import com.bramevik.ui.app.sign.CertListActivity;
import com.bridelin.base.NeedLogin;
import com.bridelin.base.OutputBean;
import com.bridelin.util.DialogHelper;
import com.bridelin.util.Log;

import java.util.List;
import java.util.Map;
import java.util.Set;

import kr.co.ixtatia.taxinv.bean.Invoice;
import kr.co.ixtatia.taxinv.bean.Item;
import kr.co.ixtatia.taxinv.tool.InvoiceIssueDelegate;
import kr.co.ixtatia.taxinv.xmlbeans.Action;
import kr.co.ixtatia.taxinv.xmlbeans.ReqMessageBean;
import kr.co.ixtatia.taxinv.xmlbeans.RequestBean;
import kr.co.ixtatia.taxinv.xmlbeans.ResNewTaxInvoiceXMLBean;
import kr.co.ixtatia.taxinv.xmlbeans.ResProcessTaxInvoiceXMLBean;
import kr.co.ixtatia.taxinv.xmlbeans.ResReqReverseTaxInvoiceXMLBean;
import kr.co.ixtatia.taxinv.xmlbeans.ResTaxHashXMLBean;

/**
 * 
 * 전자계산서 발행 요약 페이지
 * 
 */
public class InvoiceIssueSummaryActivity extends UTBaseActivity implements NeedLogin {
	
	/**
	 * This field is static and is read only by the non-reverse branch of onCreate2, so the
	 * launching screen must set it first; a null value fails at invoice.getMap().
	 */
	static Invoice  toShowInvoice; 
	LinearLayout summaryList;
	InvoiceIssueDelegate issueDelegate;
	/**
	 * This is read from the launch intent in reverse mode only, and is reused both for the
	 * delegate's ASP_REF_ID and for the reject request.
	 */
	String aspRefId;
	int    position;
	/**
	 * This is filled by setupInvoice from the reverse response and later handed to
	 * request2TaxHash, so issuing relies on that response having arrived first.
	 */
	String unsignedTax;
	
	@Override
	public void onCreate2(Bundle savedInstanceState) {
		super.onCreate2(savedInstanceState);	

		setTopTitle("요약");
		
		// Only the exact value "INVOICE_TYPE_REVERSE" selects reverse mode; a missing or any other
		// extra shows toShowInvoice without the action buttons.
		String invoiceType = getIntent().getStringExtra("BILLREFERENCEACTIVITY");
		Log.i(TAG, " fromActivity=", invoiceType);
		
		if ("INVOICE_TYPE_REVERSE".equals(invoiceType)) {
			// 역발행서에서 requestReverseTaxInvoice 서버호출로 Invoice 생성
			findViewById(R.id.btnArea).setVisibility(View.VISIBLE);
			aspRefId = getIntent().getStringExtra("EXT_ASP_REF_ID");
			// The value defaults to -1 when the extra is absent, and goBackToListPage returns it
			// unchanged to the caller.
			position = getIntent().getIntExtra("EXT_POSITION", -1);
			// The summary stays empty until the ResReqReverseTaxInvoiceXMLBean reply reaches
			// onResponseDataArrived.
			requestReverseTaxInvoice(aspRefId);		
		} else {
			// 조회, 발행, 반려한 계산서에서 Invoice 생성
			findViewById(R.id.btnArea).setVisibility(View.GONE);
			setupInvoiceSummaryFields(toShowInvoice);
		}
	}
	
	/**
	 * 역발행 데이터를 요청
	 */
	private void requestReverseTaxInvoice(String aspRefId) {
		ReqMessageBean msgBean = new ReqMessageBean();
		msgBean.put("ASP_REF_ID", aspRefId);
		String session = getApp().getLoginInfo().getSession();
		// The request carries the current login session, which this screen expects to exist
		// because it implements NeedLogin.
		RequestBean requestBean = new RequestBean(Action.REQ_REVERSE_FORMAT, session, msgBean);
		requestData(requestBean);		
	}

	/** 
	 * 서버메세지 요청/응답 
	 * 
	 */
	@Override
	public void onResponseDataArrived(OutputBean resultBean) {
		// The reverse response builds the summary, the process response ends a rejection, and the
		// remaining types belong to the issue chain.
		if (resultBean instanceof ResReqReverseTaxInvoiceXMLBean) {
			// ReqReverseTaxInvoice에서 unsignedtax를 가져와 인증서 서명에 사용함
			ResReqReverseTaxInvoiceXMLBean taxInvoice = (ResReqReverseTaxInvoiceXMLBean)resultBean;
			Invoice	invoice = setupInvoice(taxInvoice);
			setupInvoiceSummaryFields(invoice);			
		} else if (resultBean instanceof ResProcessTaxInvoiceXMLBean) {
			// 반려 처리 결과
			ResProcessTaxInvoiceXMLBean rsProc = (ResProcessTaxInvoiceXMLBean)resultBean;
			String msg = rsProc.getResp_msg();
			// The server's message is shown whatever it says, and the screen closes only after the
			// user presses the button.
			DialogHelper.alertDialog(context, msg, new DialogHelper.CallBack() {
				@Override
				public void onPressButton(DialogHelper.ALERT btnType) {
					goBackToListPage(); // 항상 목록 페이지로 이동
				}
			});						
		} else {
			try {
				
				if (resultBean instanceof ResTaxHashXMLBean) {
					// The hash reply is handed back to the delegate, which continues the issue
					// chain; its next request returns here as a ResNewTaxInvoiceXMLBean.
					issueDelegate.response2TaxHash((ResTaxHashXMLBean)resultBean, "0");
				} else if (resultBean instanceof ResNewTaxInvoiceXMLBean) {
					// The delegate turns the final reply into the text that is shown before the
					// screen closes.
					String successMsg = issueDelegate.response3NewTaxInvoice((ResNewTaxInvoiceXMLBean)resultBean);
					DialogHelper.alertDialog(this, successMsg, new DialogHelper.CallBack() {
						@Override
						public void onPressButton(DialogHelper.ALERT btnType) {
							goBackToListPage();
						}	
					});
				}
				
			} catch (CryptoException e) {
				e.printStackTrace();
				// On a crypto failure the screen stays open, so the user can start issuing again.
				DialogHelper.alertDialog(context, "발행처리중 오류가 발생했습니다.");				
			}
		}
	}

	/**
	 * 목록 페이지로 이동
	 */
	private void goBackToListPage() {
		Log.i(TAG, "EXT_POSITION=", position);
		Intent intent = new Intent();
		// The row position received at launch goes back with RESULT_OK to the screen that started
		// this one.
		intent.putExtra("EXT_POSITION", position);
		setResult(RESULT_OK, intent);
		finish();		
	}
	
	/** 
	 * 역발행 데이터를 Invoice로 생성
	 * 
	 * @return invoice
	 */
	private Invoice setupInvoice(ResReqReverseTaxInvoiceXMLBean taxInvoice) {
		
		unsignedTax = taxInvoice.getUnsignedtax();		
		
		Invoice inv = new Invoice();
		
		ResReqReverseTaxInvoiceXMLBean.TaxInfo  taxInfo = taxInvoice.getTaxInfo();
		
		inv.setCustID(taxInfo.getInvoiceeId());
		inv.setIssueDate(taxInfo.getIssueDateTime());
		inv.setTypeCode(taxInfo.getTypeCode());
		inv.setPurposeCode(taxInfo.getPurposeCode());
		inv.setTotalInvoiceAmountStr(taxInfo.getChargeAmount());
		inv.setTotalTaxStr(taxInfo.getTaxAmount());
		inv.setTotalAmountStr(taxInfo.getGrandAmount());
		inv.setContact1(taxInfo.getContact01());
		String contact2 = taxInfo.getContact02();
		inv.setContact2(contact2);
		
		// Each line item becomes one Item, so an empty list yields an invoice with no items.
		List<ResReqReverseTaxInvoiceXMLBean.TaxInfo.LineItems.LineItem> listItem = taxInfo.getLineItems().getLineItems();
		
		// 항목 데이터
		for(ResReqReverseTaxInvoiceXMLBean.TaxInfo.LineItems.LineItem lineItem : listItem) {
			Item item = new Item();
			item.setCreateDate(lineItem.getDateTime());
			item.setItemName(lineItem.getNameText());
			item.setQuantity(lineItem.getQuantity());
			item.setItemPrice(lineItem.getUnitAmount());
			item.setInvoiceAmount(lineItem.getInvoiceAmount());
			item.setTax(lineItem.getTaxAmount());
			// Standard is always blank for items built from a reverse response.
			item.setStandard("");
			inv.getItemList().add(item);
		}
		
		return inv;
	}	
	
	/**
	 * Invoice 데이터로 화면 구성 
	 */
	private void setupInvoiceSummaryFields(Invoice invoice) {

		// Rows are appended in the order the map's key set yields, one per entry, and existing
		// children are not cleared.
		summaryList = (LinearLayout) findViewById(R.id.summaryList);

		Map<String, String> invoiceMap = invoice.getMap();
		Set<String> keySet = invoiceMap.keySet();
		for (String key : keySet) {
			String showKeyName = toShowKeyName(key);
			summaryList.addView(getItemView(showKeyName, invoiceMap.get(key)));
		}

	}

	/**
	 * 화면에 보여줄 key 이름을 만든다. "_"가 포함된 key는 첫 부분만 사용하고, "품목_"으로 시작하는 key는 그대로 둔다.
	 */
	private String toShowKeyName(String key) {
		// A key such as "날짜_1" is shown as "날짜", while "품목_1_단가" is kept whole because of its
		// prefix.
		if (key.contains("_") && !key.startsWith("품목_")) {
			return key.split("_")[0];
		}
		return key;
	}

	/**
	 * 목록화면의 item에 해당하는 View를 가져온다.
	 */
	public View getItemView(String titlename, String detail) {
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The view is inflated with no parent, so the item layout's root layout parameters are not
		// applied.
		View view = inflater.inflate(R.layout.electronicissuesummary_item, null);
		TextView name = (TextView) view.findViewById(R.id.menuName);
		TextView content = (TextView) view.findViewById(R.id.content);
		name.setText(titlename);
		content.setText(detail);

		return view;
	}
	
	@Override
	protected int getContentViewId() {
		return R.layout.electronicissuesummary;
	}

	/**
	 * 발행하기
	 * 
	 * @param view
	 */
	public void onIssueClicked(View view) {
		Intent intent = new Intent(this, CertListActivity.class);
		// Request code 7 is the case handled in onActivityResult.
		startActivityForResult(intent, 7);

	}

	/** 쿼리 요청결과 idx로 구분 */
	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent dataIntent) {
		super.onActivityResult(requestCode, resultCode, dataIntent);

		Log.i(TAG, " onActivityResult requestCode=", requestCode, " resultCode=", resultCode);
		
		// A cancelled certificate pick does nothing.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 7 :
				try {
					// If the certificate data can't be read, the alert shows and the break skips
					// the hash request, so issueDelegate is not reassigned.
					issueDelegate = new InvoiceIssueDelegate(this, dataIntent);
					issueDelegate.set$ASP_REF_ID(aspRefId);
				} catch (Exception e) {
					DialogHelper.alertDialog(context, "인증서정보를 가져올수 없습니다.");
					break;
				}
				
				issueDelegate.request2TaxHash(unsignedTax);
				
				break;
				
			default:
				break;
			}
		}
	}


	/**
	 * 반려하기
	 * 
	 * @param view
	 */
	public void onRejectClicked(View view) {
		// The layout id also serves as the dialog id; onCreateDialog receives it and inflates that
		// same layout.
		showDialog(R.layout.alert_dialog_text_entry);
	}

	/**
	 * 거부사유 입력
	 */
	@Override
	protected Dialog onCreateDialog(int ivew) {

		LayoutInflater factory = LayoutInflater.from(this);
		final View textEntryView = factory.inflate(ivew, null);

		return new AlertDialog.Builder(this).setIcon(R.drawable.alert_dialog_icon).setTitle("거부 사유 입력")
				.setView(textEntryView).setPositiveButton("확인", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						EditText edt = (EditText) textEntryView.findViewById(R.id.input_box_edt);
						String inputText = edt.getText().toString();

						// When the check returns true, the button has already closed the dialog,
						// so it is shown again 100 ms later; showDialog reuses the dialog created
						// for this id.
						if (validateEmptyWithToast(edt, "거부사유를 입력 해주세요.")) {
							new Handler().postDelayed(new Runnable() {

								@Override
								public void run() {
									onRejectClicked(null);
								}
							}, 100);
						} else {
							// The reply to this request arrives as a ResProcessTaxInvoiceXMLBean
							// and ends at goBackToListPage.
							requestProcessTaxInvoice(2, aspRefId, inputText);						
						}

					}
				}).setNegativeButton("취소", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
					}
				}).create();
	}
}
