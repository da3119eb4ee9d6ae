/*
 * Adds, edits or deletes one stored item, using the local database reached through the app's
 * DBManager. An empty EXT_ITEM_ID extra means a new item; otherwise that row fills the three
 * fields. Saving checks that the name and price are filled, rewrites the price in its formatted
 * form, then inserts or updates the row. Saving and a confirmed delete both finish with RESULT_OK,
 * so the caller can reload.
 */
package kr.co.ixtatia.ectax;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.bridelin.util.DialogHelper;
import com.bridelin.util.Util;

import kr.co.ixtatia.taxinv.bean.Customer;
import kr.co.ixtatia.taxinv.db.DBManager;

/**
 * 품목관리에 대한 등록/수정/삭제 처리하는 화면
 * 
 */
public class ItemDetailActivity extends UTBaseActivity {
	
	/**
	 * When this id is empty the screen is in add mode; this choice is made both in setupDetailView
	 * and in onSaveClicked.
	 */
	String selectedItemId;
	DBManager	dbManager;
	Customer customer;

	@Override
	public void onCreate2(Bundle savedInstanceState) {
		super.onCreate2(savedInstanceState);

		setTopTitle("품목 관리");
		dbManager = getApp().getDbManager();
		selectedItemId = getIntent().getStringExtra("EXT_ITEM_ID");
		setupDetailView(selectedItemId);
	}

	/**
	 * 해당 품목정보 설정
	 */
	private void setupDetailView(String selectedItemId) {
		
		if (!Util.isEmpty(selectedItemId)) {
			Cursor cursor = dbManager.getAnItem(selectedItemId);
			// Only the first row of the cursor is read, and the cursor is closed right after.
			cursor.moveToNext(); // 첫번째 값 이동
			setValueToTextView(R.id.item_name_edt, DBManager.getStr(cursor, "itemName"));
			setValueToTextView(R.id.item_unit_edt, DBManager.getStr(cursor, "standard"));
			setValueToTextView(R.id.item_price_edt, DBManager.getStr(cursor, "itemPrice"));
			cursor.close();
		}
	}

	@Override
	protected int getContentViewId() {
		return R.layout.itemmgradd;
	}

	/**
	 * 저장하기
	 * 
	 * @param v
	 */
	public void onSaveClicked(View v) {
		
		ContentValues values = new ContentValues();
		EditText itemNameEdt = (EditText) findViewById(R.id.item_name_edt);
		EditText itemPriceEdt = (EditText) findViewById(R.id.item_price_edt);
		
		if (validateEmpty(itemNameEdt, "품목명 값이 없습니다.") 
				|| validateEmpty(itemPriceEdt, "단가 값이 없습니다.")) {
			return;
		}
		
		// 금액처리
		double itemPrice = Util.getDoubleValue(itemPriceEdt.getText().toString());
		// The formatted price is written back into the field before checkAndPutValue reads it, so
		// the stored itemPrice is this formatted text, not what the user typed.
		itemPriceEdt.setText(getStrFormatDigit2Val(itemPrice));
				
		checkAndPutValue(values, "itemName", R.id.item_name_edt);
		checkAndPutValue(values, "standard", R.id.item_unit_edt);
		checkAndPutValue(values, "itemPrice", R.id.item_price_edt);
		
		// The same empty-id test as in setupDetailView decides between an insert and an update of
		// the existing row.
		if (Util.isEmpty(selectedItemId)) {
			dbManager.insertItem(values);
		} else {
			dbManager.updateItem(values, selectedItemId);
		}

		setResult(RESULT_OK);
		finish();
	}

	/**
	 * 입력창의 값을 해당 컬럼으로 values에 넣는다.
	 */
	private void checkAndPutValue(ContentValues values, String col, int id) {
		EditText edt = (EditText) findViewById(id);
		String str = edt.getText().toString();
		str = str == null ? "" : str;
		values.put(col, str);
	}
	
	/**
	 * 삭제하기
	 * 
	 * @param v
	 */
	public void onDeleteClicked(View v) {
		
		DialogHelper.alertDialog(context, "품목삭제", "해당 품목을 삭제하시겠습니까?", DialogHelper.ALERT.OK_AND_CANCEL, new DialogHelper.CallBack() {
			
			@Override
			public void onPressButton(DialogHelper.ALERT btnType) {
				// Any button other than OK leaves the item and the screen as they are.
				if (DialogHelper.ALERT.OK == btnType) {
					// RESULT_OK lets the list rebuild itself without the deleted item.
					dbManager.deleteItem(selectedItemId);
					setResult(RESULT_OK);
					finish();
				}
			}
		});
	}
}
