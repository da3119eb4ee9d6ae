/*
 * Shows the locally stored customers in a list and keeps that list in step with the database. One
 * cursor adapter backs the list. updateCustomerAdapter creates it on first use and afterwards only
 * points it at a fresh customer cursor. Tapping a row or the add button opens
 * CustomerDetailActivity with request code 3, and an OK result from that screen runs the refresh
 * again. The sync button asks for confirmation, then sends a customer-list request with the login
 * session. When the reply arrives, each returned item overwrites its local customer, and the list
 * is reloaded.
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

import com.bridelin.base.NeedLogin;
import com.bridelin.base.OutputBean;
import com.bridelin.util.CollectionUtil;
import com.bridelin.util.DialogHelper;
import com.bridelin.util.DialogHelper.ALERT;
import com.bridelin.util.DialogHelper.CallBack;

import java.util.List;

import kr.co.ixtatia.taxinv.bean.Customer;
import kr.co.ixtatia.taxinv.db.DBManager;
import kr.co.ixtatia.taxinv.tool.BiningCursorAdapter;
import kr.co.ixtatia.taxinv.xmlbeans.Action;
import kr.co.ixtatia.taxinv.xmlbeans.ReqMessageBean;
import kr.co.ixtatia.taxinv.xmlbeans.RequestBean;
import kr.co.ixtatia.taxinv.xmlbeans.ResCustomerListXMLBean;
import kr.co.ixtatia.taxinv.xmlbeans.ResCustomerListXMLBean.ITEM;

public class CustomerListActivity extends UTBaseActivity implements NeedLogin {
	ListView cust_list_lvw;
	CursorAdapter cursorAdapter ;
	@Override
	public void onCreate2(Bundle savedInstanceState) {
		super.onCreate2(savedInstanceState);
		setTopTitle("거래처 관리");
		cust_list_lvw = (ListView)findViewById(R.id.cust_list_lvw);
		setupCustomerListView();
	}
	@Override
	protected void onResume2() {
		super.onResume2();
	}
	/**
	 * Must run after cust_list_lvw is looked up, because it fills cursorAdapter first and then
	 * attaches it. The click handler reads the adapter field at click time, so later cursor swaps
	 * are picked up.
	 */
	private void setupCustomerListView() {
		updateCustomerAdapter();
		cust_list_lvw.setAdapter(cursorAdapter);
		cust_list_lvw.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// getItem returns the adapter's cursor moved to the tapped row, so the _id read
				// next belongs to that row.
				Cursor updateCursor = (Cursor) cursorAdapter.getItem(position);
				Intent intent = new Intent(context, CustomerDetailActivity.class);
				String selectedCustId = DBManager.getStr(updateCursor, "_id");
				intent.putExtra("EXT_CUST_ID", selectedCustId);
				// Code 3 is the one onActivityResult treats as a reason to reload the list.
				startActivityForResult(intent, 3);
			}
		});
	}
	/**
	 * Builds the adapter on the first call only. Later calls keep the same adapter, already
	 * attached to the ListView, and just swap in a new cursor.
	 */
	private void updateCustomerAdapter() {
		Cursor custCursor = getApp().getDbManager().getCustomerList();
		// A managed cursor is tied to the activity's lifecycle, so the activity closes it when it
		// is destroyed.
		startManagingCursor(custCursor);
		if(cursorAdapter == null) {
			cursorAdapter = new BiningCursorAdapter(this, custCursor) {
				@Override
				public void bindView(View cItemView, Context context, Cursor cursor) {
					// Columns are read by name, so the customer-list query must return ID,
					// NameText and Person.
					setValueToTextView(cItemView, R.id.cust_id_txv, DBManager.getStr(cursor, "ID"));
					setValueToTextView(cItemView, R.id.cust_name_txv, DBManager.getStr(cursor, "NameText"));
					setValueToTextView(cItemView, R.id.cust_repr_txv, DBManager.getStr(cursor, "Person"));
				}
				@Override
				public View newView(Context context, Cursor cursor, ViewGroup parent) {
					View view = LayoutInflater.from(context).inflate(R.layout.customer_list_item, parent, false);
					return view;
				}
			};
		}
		else {
			// changeCursor also closes the previous cursor, so the activity stops managing it first
			// (a closed managed cursor cannot be requeried when the screen restarts).
			stopManagingCursor(cursorAdapter.getCursor());
			cursorAdapter.changeCursor(custCursor);
		}
		cursorAdapter.notifyDataSetChanged();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result other than RESULT_OK, such as a cancelled detail screen, leaves the list as
		// it was.
		if(resultCode == RESULT_OK) {
			if(requestCode == 3) {
				updateCustomerAdapter();
			}
		}
	}

	public void onAddClicked(View v) {
		Intent intent = new Intent(this, CustomerDetailActivity.class);
		startActivityForResult(intent, 3);
	}

	public void onSyncClicked(View v) {
		DialogHelper.alertDialog(this, "동기화" , "서버의 정보를 가져오시겠습니까?", ALERT.OK_AND_CANCEL, new CallBack() {
			@Override
			public void onPressButton(ALERT btnType) {
				if(btnType == ALERT.OK) {
					requestCustomerList();
				}
			}
		});
	}

	/**
	 * The session comes from the stored login info. The reply is handled in onResponseDataArrived,
	 * not here.
	 */
	private void requestCustomerList() {
		ReqMessageBean msgBean = new ReqMessageBean();
		msgBean.put("STRING", "CUSTOMER_LIST");

		String session = getApp().getLoginInfo().getSession();
		RequestBean requestBean = new RequestBean(Action.CUSTOMER_LIST, session, msgBean);

		requestData(requestBean);
	}

	@Override
	public void onResponseDataArrived(OutputBean resultBean) {
		// Other response types are ignored by this screen.
		if(resultBean instanceof ResCustomerListXMLBean) {
			ResCustomerListXMLBean oBean = (ResCustomerListXMLBean)resultBean;
			List<ITEM> customerItemList = oBean.getItemList();
			// An empty item list changes nothing locally and only shows a notice.
			if(customerItemList.size() == 0) {
				DialogHelper.alertDialog(context, "서버에 동기화 할 데이터가 없습니다.");
			}
			else {
				try {
					List<Customer> customerList = CollectionUtil.newList();
					DBManager dbManager = getApp().getDbManager();
					// Overwrite local customers with the server's data
					for ( ITEM custItem : customerItemList ) {
						Customer customer = new Customer(custItem);
						dbManager.syncOverrideCustomer(customer);
					}

					// The list is reloaded only once the user dismisses this notice.
					DialogHelper.alertDialog(context, "동기화가 완료되었습니다.", new CallBack() {
						@Override
						public void onPressButton(ALERT btnType) {
							updateCustomerAdapter();
						}
					});
				} catch (Exception e) {
					// The list is reloaded after this dialog as well, so customers written before
					// the exception show up even though the loop stopped partway.
					e.printStackTrace();
					DialogHelper.alertDialog(context, "동기화중 문제가 발생했습니다.", new CallBack() {
						@Override
						public void onPressButton(ALERT btnType) {
							updateCustomerAdapter();
						}
					});
				}
			}
		}
	}

	@Override
	protected int getContentViewId() {
		return R.layout.customer_list;
	}

}
