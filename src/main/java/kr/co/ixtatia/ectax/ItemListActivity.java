/*
 * Lists the stored items from the local database and opens ItemDetailActivity to add or edit one.
 * Each list row shows the name, the standard and a price, with a trailing ".00" removed. Adding
 * and editing both use request code 6, and a RESULT_OK reply rebuilds the adapter from a fresh
 * cursor and sets it on the list again.
 */
package kr.co.ixtatia.ectax;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CursorAdapter;
import android.widget.ListView;

import com.bridelin.util.Log;
import com.bridelin.util.Util;

import kr.co.ixtatia.taxinv.db.DBManager;
import kr.co.ixtatia.taxinv.tool.BiningCursorAdapter;

/**
 * 품목목록 화면
 * 
 */
public class ItemListActivity extends UTBaseActivity {
	

	ListView item_list_lvw;
	/**
	 * A new adapter replaces this one on every updateItemAdapter call, so the list must be given
	 * the new adapter afterwards.
	 */
	CursorAdapter cursorAdapter;

	@Override
	public void onCreate2(Bundle savedInstanceState) {
		super.onCreate2(savedInstanceState);	

		setTopTitle("품목 관리");

		item_list_lvw = (ListView) findViewById(R.id.item_list_lvw);
		setupCustomerListView();
	}

	/**
	 * 품목 list 설정
	 */
	private void setupCustomerListView() {

		// 초기화
		updateItemAdapter();
		
		item_list_lvw.setAdapter(cursorAdapter);
		item_list_lvw.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// The adapter returns its cursor moved to the clicked row, so _id is read from
				// that row.
				Cursor item = (Cursor) cursorAdapter.getItem(position);

				Intent intent = new Intent(context, ItemDetailActivity.class);
				String selectedItemId = DBManager.getStr(item, "_id");
				Log.i(TAG, "@ item _id=", selectedItemId);
				intent.putExtra("EXT_ITEM_ID", selectedItemId);
				startActivityForResult(intent, 6);
			}
		});
	}


	private void updateItemAdapter() {

		Cursor itemCursor = getApp().getDbManager().getItemList();		
		// The activity manages the cursor's lifecycle, so this method does not close it.
		startManagingCursor(itemCursor);

		cursorAdapter = new BiningCursorAdapter(this, itemCursor) {

			@Override
			public void bindView(View cItemView, Context context, Cursor cursor) {

				setValueToTextView(cItemView, R.id.item_name_txv, DBManager.getStr(cursor, "itemName"));
				setValueToTextView(cItemView, R.id.item_unit_txv, DBManager.getStr(cursor, "standard"));
				// The price is read as a double and then formatted, whatever text
				// ItemDetailActivity stored.
				String itemPrice = Util.getCommaAmount2(DBManager.getDouble(cursor, "itemPrice")); 		// 금액값
				
				// A value such as "12.00" becomes "12", while "12.50" is shown unchanged.
				if (itemPrice.endsWith(".00")) {
					itemPrice = itemPrice.substring(0, itemPrice.length() - 3);
				}
				setValueToTextView(cItemView, R.id.item_price_txv, itemPrice);
				
			}

			@Override
			public View newView(Context context, Cursor cursor, ViewGroup parent) {

				// itemmgr_item.xml 파일을 읽어서 싱글 뷰객체를 리턴시킨다.
				LayoutInflater inflater = LayoutInflater.from(context);
				View view = inflater.inflate(R.layout.itemmgr_item, parent, false);
				return view;
			}
		};
		cursorAdapter.notifyDataSetChanged();
	}
	
	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent dataIntent) {

		// Only RESULT_OK with request code 6 reloads the list, so a detail screen closed with Back
		// leaves it as it is.
		if (resultCode == RESULT_OK) {
			// 목록 동기화
			switch (requestCode) {
			case 6 :
				updateItemAdapter();	
				// This is needed because updateItemAdapter creates a new adapter that the list
				// doesn't yet hold.
				item_list_lvw.setAdapter(cursorAdapter);
		
				break;
			}
		}
	}
	
	@Override
	protected int getContentViewId() {
		return R.layout.itemmgr;
	}

	/**
	 * 추가하기
	 * 
	 * @param v
	 */
	public void onAddClicked(View v) {
		Intent intent = new Intent(this, ItemDetailActivity.class);
		// Request code 6, as for editing, so the list is rebuilt after a save.
		startActivityForResult(intent, 6);	
	}
}
