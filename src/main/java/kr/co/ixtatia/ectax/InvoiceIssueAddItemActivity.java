/*
 * Collects one line item for a sales tax invoice (date, name, standard, unit price, quantity,
 * supply amount and tax) and hands it back through the static item field. Name, standard and price
 * can be filled from the stored item list in a single-choice dialog. If that list is empty, the
 * user is offered the item detail screen, and the picker reopens when that screen returns OK.
 * Auto-compute copies the views into the item and derives amount and tax. Input-complete finishes
 * with RESULT_OK, after which InvoiceIssueNextActivity reads InvoiceIssueAddItemActivity.item and
 * appends it to its list.
 */
package kr.co.ixtatia.ectax;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import com.bridelin.base.NeedLogin;
import com.bridelin.util.ADate;
import com.bridelin.util.DialogHelper;
import com.bridelin.util.UIUtil;
import com.bridelin.util.Util;

import kr.co.ixtatia.taxinv.bean.Item;
import kr.co.ixtatia.taxinv.db.DBManager;
import kr.co.ixtatia.taxinv.tool.BiningCursorAdapter;

/**
 * 세금계산서 발행에 대한 아이템 입력 관련 액티비티
 */
public class InvoiceIssueAddItemActivity extends UTBaseActivity implements
		NeedLogin {
	/**
	 * Replaced in onCreate2, so it holds only the item of the most recently created screen; the
	 * caller reads it after this activity finishes.
	 */
	static Item item;
	EditText quantityEdt;
	EditText itemNameEdt;
	EditText standardEdt;
	EditText itemPriceEdt;
	EditText invoicePriceEdt;
	EditText taxEdt;
	TextView dateTextView;

	/**
	 * 일자를 설정함
	 */
	public void onDateSettingClicked(View v) {
		ADate date;
		if (Util.isEmpty(dateTextView.getText().toString())) {
			date = new ADate();
		} else {
			// The text is non-empty only after onCreate2 or onDateSet, and both store an ADate
			// tag, so the cast has a value to read.
			date = (ADate) dateTextView.getTag();
		}
		datePicker = new DatePickerDialog(this, mDateSetListener,
				date.getYear(), date.getMonth(), date.getDay());
		datePicker.show();
	}

	
	/**
	 * 날짜 선택다이얼로그가 설정되면 호출됨
	 */
	private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int year, int month, int day) {
			ADate date = new ADate(year, month, day);
			dateTextView.setTag(date);
			dateTextView.setText(date.toString());
		}
	};
	DatePickerDialog datePicker;

	
	@Override
	public void onCreate2(Bundle savedInstanceState) {
		super.onCreate2(savedInstanceState);
		setTopTitle("매출 세금계산서 발행");
		item = new Item();
		dateTextView = (TextView) findViewById(R.id.dateTextView);
		ADate aDate = new ADate();
		dateTextView.setText(aDate.toString());
		dateTextView.setTag(aDate);
		quantityEdt = (EditText) findViewById(R.id.quantity);
		itemNameEdt = (EditText) findViewById(R.id.itemName);
		standardEdt = (EditText) findViewById(R.id.standard);
		itemPriceEdt = (EditText) findViewById(R.id.item_price);
		invoicePriceEdt = (EditText) findViewById(R.id.invoice_price);
		taxEdt = (EditText) findViewById(R.id.tax);
	}

	
	/**
	 * 아이템선택(저장되어 있던 아이템 목록에서 골라옴)
	 */
	public void onItemSelectClicked(View v) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("품목");
		Cursor cursor = getApp().getDbManager().getItemList();
		// Hands the cursor's lifecycle to the activity, so it is not closed here.
		startManagingCursor(cursor);
		if (cursor.getCount() == 0) {
			// 등록된 아이템이 없음
			DialogHelper.alertDialog(context, "아이템 미등록",
					"등록된 아이템 없습니다. 등록하시겠습니까?", DialogHelper.ALERT.OK_AND_CANCEL,
					new DialogHelper.CallBack() {

						@Override
						public void onPressButton(DialogHelper.ALERT btnType) {
							if (btnType == DialogHelper.ALERT.OK) {
								Intent intent = new Intent(context,
										ItemDetailActivity.class);
								// Request code 9 is matched in onActivityResult, which reopens
								// this picker once an item has been saved.
								startActivityForResult(intent, 9);
							}
						}
					});
		} else {
			cursorAdapter = new BiningCursorAdapter(this, cursor) {

				@Override
				public void bindView(View view, Context context, Cursor cursor) {
					TextView tv = (TextView) view;
					tv.setText(getItemShowString(cursor));
				}

			};
			// A checked position of -1 means no row is preselected.
			builder.setSingleChoiceItems(cursorAdapter, -1,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int item) {
							// The adapter returns the cursor positioned on the clicked row; the
							// int parameter is that row, not the static item field.
							Cursor cursor = (Cursor) cursorAdapter.getItem(item);
							setValueToTextView(R.id.itemName, DBManager.getStr(cursor, "itemName"));
							setValueToTextView(R.id.standard, DBManager.getStr(cursor, "standard"));
							setValueToTextView(R.id.item_price, DBManager.getStr(cursor, "itemPrice"));
							dialog.dismiss();

						}

					});
			builder.show();
		}
	}
	BiningCursorAdapter cursorAdapter;

	
	/**
	 * 아이템리스트 팝업창에서 정보를 보여주기 위한 스트링 반환
	 */
	private String getItemShowString(Cursor cursor) {
		// For example, the name "Pen", standard "A4" and price "1000" give "Pen,A4,1000".
		StringBuilder sb = new StringBuilder(DBManager.getStr(cursor, "itemName"));
		sb.append(",").append(DBManager.getStr(cursor, "standard"));
		sb.append(",").append(DBManager.getStr(cursor, "itemPrice"));
		String showStr = sb.toString();
		return showStr;
	}

	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// 아이템 관리에서 아이템 생성이 된 이후로는 다시 아이템선택을 불러줌
		if (resultCode == RESULT_OK) {
			if (requestCode == 9) {
				// The view argument is unused by onItemSelectClicked, so null is passed.
				onItemSelectClicked(null);
			}
		}
	}

	
	/**
	 * 입력한 정보를 기준으로 수량*단가, 세액 계산하여 보여줌
	 */
	public void onAutoComputeClicked(View v) {
		if (!validateEmpty(itemNameEdt, "품목 값이 없습니다.")
				&& !validateEmpty(itemPriceEdt, "단가 값이 없습니다.")
				&& !validateEmpty(quantityEdt, "수량 값이 없습니다.") ) {
			setItemValues();
			// Example: price 1500 and quantity 3 give 4500; under type 0101 the tax is
			// round(450.0) = 450, and a price of 1234 with quantity 1 gives tax round(123.4) =
			// 123.
			long invAmount = Math.round(Util.getDoubleValue(item.getItemPrice()) * Util.getDoubleValue(item.getQuantity()));
			long invTax = 0;
			// The tax type was copied from InvoiceIssueActivity.invoice by setItemValues just
			// above, so this depends on that call coming first.
			if("0101".equals(item.getTaxYN())) {
				// 유형 코드가 0101이면 부가세(10%)를 계산함
				invTax = Math.round(invAmount * 0.1);
			}
			setValueToTextView(R.id.invoice_price, invAmount);
			setValueToTextView(R.id.tax, invTax);
			UIUtil.hideKeyboard(this, quantityEdt);
		}
	}

	
	/**
	 * View에서 값을 가져와 VO에 저장
	 */
	private void setItemValues() {
		item.setTaxYN(InvoiceIssueActivity.invoice.getTypeCode());
		item.setCreateDate(dateTextView.getText().toString());
		item.setItemName(itemNameEdt.getText().toString());
		item.setStandard(standardEdt.getText().toString());
		// 단가와 수량을 처리하기 위해 double로 넘겼다가 포맷팅함
		double itemPriceDbl = Util.getDoubleValue(itemPriceEdt.getText().toString());
		double QuantityDbl = Util.getDoubleValue(quantityEdt.getText().toString());
		// The fields are rewritten in the two-digit format and then read back, so the item stores
		// exactly the strings on screen.
		itemPriceEdt.setText(getStrFormatDigit2Val(itemPriceDbl));
		quantityEdt.setText(getStrFormatDigit2Val(QuantityDbl));
		item.setItemPrice(getStrFromTextView(R.id.item_price));
		item.setQuantity(getStrFromTextView(R.id.quantity));
	}

	
	/**
	 * 입력완료 버튼을 눌렀을 경우 호출됨
	 */
	public void onInputCompleteClicked(View v) {
		// This runs before the checks, so the item's fields are updated even when a check fails
		// and the screen stays open.
		setItemValues();
		if (!validateEmpty(itemNameEdt, "품목 값이 없습니다.")
				&& !validateEmpty(itemPriceEdt, "단가 값이 없습니다.")
				&& !validateEmpty(quantityEdt, "수량 값이 없습니다.")
				&& !validateEmpty(invoicePriceEdt, "공급가액 값이 없습니다.")
				&& !validateEmpty(taxEdt, "세액 값이 없습니다.") ) {
			// Amount and tax are taken as shown, so values typed over the computed ones are kept.
			item.setInvoiceAmount(invoicePriceEdt.getText().toString());
			item.setTax(taxEdt.getText().toString());
			// The intent carries no data; the caller reads the static item instead.
			setResult(RESULT_OK, new Intent());
			finish();
		}
	}

	
	@Override
	protected int getContentViewId() {
		return R.layout.electronicissueadditem;
	}
}
