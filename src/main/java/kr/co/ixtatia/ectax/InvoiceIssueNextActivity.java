package kr.co.ixtatia.ectax;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.minevo.app.security.CryptoException;
import com.bramevik.ui.app.sign.CertListActivity;
import com.bridelin.base.NeedLogin;
import com.bridelin.base.OutputBean;
import com.bridelin.util.DialogHelper;
import com.bridelin.util.Log;
import com.bridelin.util.UIUtil;

import java.util.ArrayList;

import kr.co.ixtatia.taxinv.bean.Invoice;
import kr.co.ixtatia.taxinv.bean.Item;
import kr.co.ixtatia.taxinv.tool.InvoiceIssueDelegate;
import kr.co.ixtatia.taxinv.tool.ItemListAdapter;
import kr.co.ixtatia.taxinv.xmlbeans.ResNewTaxInvoiceXMLBean;
import kr.co.ixtatia.taxinv.xmlbeans.ResTaxHashXMLBean;
import kr.co.ixtatia.taxinv.xmlbeans.ResTaxInvoiceXMLBean;

/**
 * (전자)세금계산서 발행
 * 입력한 품목과 합계 값으로 (전자)세금계산서 발행을 함
 */
public class InvoiceIssueNextActivity extends UTBaseActivity implements NeedLogin {
	static final int NOT_SELECTED = -1;
	final int REQ_ITEM_ADD = 111;
	InvoiceIssueDelegate issueDelegate;
	ListView item_list;
	String session;
	ItemListAdapter<Item> itemListAdapter;
	Invoice invoice;
	int selectedItemIndex = NOT_SELECTED;
	ArrayList<Item> itemList;

	@Override
	public void onCreate2(Bundle savedInstanceState) {
		super.onCreate2(savedInstanceState);
		setTopTitle("매출 세금계산서 발행");
		// This is the same object as InvoiceIssueActivity.invoice, so every change here is visible
		// there.
		invoice = InvoiceIssueActivity.invoice;
		session = getApp().getLoginInfo().getSession();
		setupItemListView();
	}

	@Override
	protected void onResume2() {
		super.onResume2();
		// INVISIBLE keeps the field's layout space. The field is still validated and copied by
		// setSumValues.
		if ("0301".equals(invoice.getTypeCode())) {
			// 유형 코드가 0301이면 세액 입력란을 숨김
			findViewById(R.id.invoice_tax_edt).setVisibility(View.INVISIBLE);
		}
		// 비어 있는 합계 칸은 invoice의 총액 정보로 채움
		setSum(false);
	}

	/**
	 * 저장된 아이템 목록을 세팅함
	 */
	private void setupItemListView() {
		// The adapter wraps the invoice's own list, so add and remove change the invoice's items
		// directly.
		itemList = invoice.getItemList();
		item_list = (ListView) findViewById(R.id.item_list);
		itemListAdapter = new ItemListAdapter<Item>(context, R.layout.electronicissue_item, itemList) {
			@Override
			protected void setValues(View convertView, Item item) {
				setValueToTextView(convertView, R.id.item_date, item.getCreateDate());
				setValueToTextView(convertView, R.id.item_name, item.getItemName());
				setValueToTextView(convertView, R.id.item_quantity, item.getQuantity());
				setValueToTextView(convertView, R.id.item_invoice_amount, item.getInvoiceAmount());
			}
		};
		item_list.setAdapter(itemListAdapter);
		item_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View selView,
					int position, long id) {
				// onRemoveButtonClicked uses this unless a row holds focus.
				selectedItemIndex = position;
				Log.i(TAG, "selectedItemIndex=", selectedItemIndex);
			}
		});
	}

	
	/**
	 * 아이템을 제거시킴
	 */
	public void onRemoveButtonClicked(View v) {
		if (getSelectedItemIndex() != NOT_SELECTED) {
			selectedItemIndex = getSelectedItemIndex();
		}
		Log.i(TAG, "onRemoveButtonClicked() selectedItemIndex=", selectedItemIndex);
		if (selectedItemIndex != NOT_SELECTED) {
			itemList.remove(selectedItemIndex);
			selectedItemIndex = NOT_SELECTED;
			// Totals are recalculated from the list after the removal.
			setSum(true);
			itemListAdapter.notifyDataSetChanged();
		} else {
			DialogHelper.alertDialog(this, "품목을 선택해주세요");
		}
	}

	
	/**
	 * 아이템 리스트의 선택 위치를 가져옴
	 */
	private int getSelectedItemIndex() {
		// Returns the list position of the visible row that holds focus, or NOT_SELECTED when no
		// row holds focus.
		int itemCount = item_list.getChildCount();
		for (int i = 0; i < itemCount; i++) {
			if (item_list.getChildAt(i).hasFocus()) {
				return item_list.getFirstVisiblePosition() + i;
			}
		}
		return NOT_SELECTED;
	}

	
	/**
	 * 새 아이템을 추가시킴
	 */
	public void onItemAddClicked(View v) {
		invoice.setItemList(itemList);
		Intent intent = new Intent(this, InvoiceIssueAddItemActivity.class);
		startActivityForResult(intent, REQ_ITEM_ADD);
	}

	
	/**
	 * 거래명세서 보기를 누를 경우 거래명세서 정보를 보여줌
	 */
	public void onSummaryClicked(View v) {
		setSumValues();
		invoice.setItemList(itemList);
		// 거래명세서 액티비티에는 인텐트가 아닌 static 필드로 데이터를 넘김
		InvoiceIssueSummaryActivity.toShowInvoice = invoice;
		Intent intent = new Intent(this, InvoiceIssueSummaryActivity.class);
		startActivity(intent);
	}
	

	/**
	 * 전자세금계산서 발행에 앞서 액티비티에서 값 체크를 한 후, 전송을 시작하는 부분
	 */
	public void onIssueClicked(View v) {
		// 전자세금계산서 저장 전 값 확인
		EditText invAmount = (EditText) findViewById(R.id.invoice_amount_edt);
		EditText invTax = (EditText) findViewById(R.id.invoice_tax_edt);
		EditText invTotal = (EditText) findViewById(R.id.invoice_total_edt);
		if (!validateEmpty(itemList, "품목이 하나 이상 필요합니다.")
				&& !validateEmpty(invAmount, "공급가액 값이 없습니다.")
				&& !validateEmpty(invTax, "세액 값이 없습니다.")
				&& !validateEmpty(invTotal, "합계금액 값이 없습니다.")) {
			// The displayed totals, including any edits, are copied into the invoice before
			// certificate selection. Request code 7 is handled in onActivityResult.
			setSumValues();
			Intent intent = new Intent(this, CertListActivity.class);
			startActivityForResult(intent, 7);
		}
	}

	
	private void setSumValues() {
		invoice.setTotalInvoiceAmountStr(getStrFromTextView(R.id.invoice_amount_edt));
		invoice.setTotalTaxStr(getStrFromTextView(R.id.invoice_tax_edt));
		invoice.setTotalAmountStr(getStrFromTextView(R.id.invoice_total_edt));
	}

	
	@Override
	protected int getContentViewId() {
		return R.layout.electronicissue;
	}

	
	/**
	 * 전자세금계산서 발급에 대한 Response를 처리함
	 */
	@Override
	public void onResponseDataArrived(OutputBean resultBean) {
		// Each response is dispatched by bean type. issueDelegate is created in onActivityResult
		// before the first request is sent.
		try {
			if (resultBean instanceof ResTaxInvoiceXMLBean) {
				// 1. 세금계산서 양식 요청에 대한 응답을 delegate에 넘김
				issueDelegate.response1TaxInvoiceFormat((ResTaxInvoiceXMLBean) resultBean);
			} else if (resultBean instanceof ResTaxHashXMLBean) {
				// 2. 해시 요청에 대한 응답을 delegate에 넘김
				issueDelegate.response2TaxHash((ResTaxHashXMLBean) resultBean, "1");
			} else if (resultBean instanceof ResNewTaxInvoiceXMLBean) {
				// 3. 전송이 끝난 후 리턴 값을 처리함
				String successMsg = issueDelegate.response3NewTaxInvoice((ResNewTaxInvoiceXMLBean) resultBean);
				DialogHelper.alertDialog(this, successMsg, new DialogHelper.CallBack() {
					@Override
					public void onPressButton(DialogHelper.ALERT btnType) {
						// 메인화면
						UIUtil.startActivityClearSingleTop(InvoiceIssueNextActivity.this, MainActivity.class);
					}
				});
			}
		} catch (CryptoException e) {
			e.printStackTrace();
			DialogHelper.alertDialog(context, "발행처리중 오류가 발생했습니다.");
		}
	}

	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent dataIntent) {
		super.onActivityResult(requestCode, resultCode, dataIntent);
		Log.i(TAG, " onActivityResult requestCode=", requestCode, " resultCode=", resultCode);
		if (resultCode == RESULT_OK) {
			if (requestCode == 7) {
				// 1. 인증서를 받아와서 delegate에 인증서를 넣음
				try {
					// A new delegate is created for each certificate choice. If construction
					// throws, the field keeps its previous value and no request is sent.
					issueDelegate = new InvoiceIssueDelegate(this, dataIntent);
				} catch (Exception e) {
					DialogHelper.alertDialog(context, "인증서정보를 가져올수 없습니다.");
					return;
				}
				// 2. delegate에서 초기 요청 값을 보냄
				issueDelegate.request1TaxInvoiceFormat(invoice.getReqMessage());
			} else if (requestCode == REQ_ITEM_ADD) {
				Log.i(TAG, " onActivityResult ");
				// Each add screen builds a fresh Item, so every list entry is a distinct object.
				itemList.add(InvoiceIssueAddItemActivity.item);
				itemListAdapter.notifyDataSetChanged();
				// 합계를 재계산
				this.setSum(true);
			}
		}
	}
	
	


	/**
	 * 공급가,세액,총액을 보여줌
	 */
	private void setSum(boolean isRecalculate) {
		// With true, all three fields are rewritten from fresh totals. With false, only empty
		// fields are filled, so values typed by the user survive onResume.
		if(isRecalculate) {
			// 값 갱신을 위해 새로 불러오도록 String 변수를 재설정
			invoice.removeStrAmountsForRecalculate();
		}
		// 공급가,세액,총액 계산
		if(isRecalculate || isEmpty(getStrFromTextView(R.id.invoice_amount_edt))) {
			setValueToTextView(R.id.invoice_amount_edt, invoice.getTotalInvoiceAmount());
		}
		if(isRecalculate || isEmpty(getStrFromTextView(R.id.invoice_tax_edt))) {
			setValueToTextView(R.id.invoice_tax_edt, invoice.getTotalTax());
		}
		if(isRecalculate || isEmpty(getStrFromTextView(R.id.invoice_total_edt))) {
			setValueToTextView(R.id.invoice_total_edt, invoice.getTotalAmount());
		}
	}
}
