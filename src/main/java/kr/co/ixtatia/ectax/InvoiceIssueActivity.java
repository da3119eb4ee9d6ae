/*
 * Collects the first page of a sales invoice: the receiving customer, one or two of its contacts,
 * the issue date and three radio-button choices, then opens InvoiceIssueNextActivity. The values
 * go into a static Invoice, which onCreate2 replaces with a new one each time the screen is
 * created; none of it is put into the intent. Customers and contacts are chosen from single-choice
 * dialogs backed by database cursors. When either list is empty, the user is offered
 * CustomerDetailActivity, and the same picker reopens on an OK result. Picking a new customer
 * clears the chosen contacts.
 */
package kr.co.ixtatia.ectax;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.bridelin.base.NeedLogin;
import com.bridelin.util.ADate;
import com.bridelin.util.DialogHelper;
import com.bridelin.util.DialogHelper.ALERT;
import com.bridelin.util.DialogHelper.CallBack;
import com.bridelin.util.Util;

import kr.co.ixtatia.taxinv.bean.Customer;
import kr.co.ixtatia.taxinv.bean.Invoice;
import kr.co.ixtatia.taxinv.db.DBManager;
import kr.co.ixtatia.taxinv.tool.BiningCursorAdapter;
import kr.co.ixtatia.taxinv.tool.UTUtil;

public class InvoiceIssueActivity extends UTBaseActivity implements NeedLogin {

	TextView dateTextView;
	RadioButton tax_yes, tax_0, claim;
	RadioButton send_direct;
	TextView contact01TV, contact02TV;
	TextView nameTextTV, custIDTV;
	/**
	 * Shared by the customer and contact dialogs. Each opening replaces it, and the click
	 * listeners read it when an item is picked.
	 */
	BiningCursorAdapter cursorAdapter;

	/**
	 * Database id of the contact in the first slot, set to empty when that slot is cleared. The
	 * second slot keeps only its display text.
	 */
	String selectedContact01Id;
	String selectedCustomerId;

	public static Invoice invoice;

	@Override
	public void onCreate2(Bundle savedInstanceState) {
		super.onCreate2(savedInstanceState);

		invoice = new Invoice();

		setTopTitle("매출 세금계산서 발행");

		nameTextTV = (TextView) findViewById(R.id.nameText);
		custIDTV = (TextView) findViewById(R.id.juminID);

		contact01TV = (TextView) findViewById(R.id.contact01);
		contact02TV = (TextView) findViewById(R.id.contact02);

		dateTextView = (TextView) findViewById(R.id.create_date);
		ADate aDate = new ADate();
		dateTextView.setText(aDate.toString());
		// The ADate object is kept as the view's tag beside its text, but onNextBtnClicked reads
		// only the text.
		dateTextView.setTag(aDate);

		tax_yes = (RadioButton) findViewById(R.id.tax_yes);
		tax_0 = (RadioButton) findViewById(R.id.tax_0);
		claim = (RadioButton) findViewById(R.id.claim);
		send_direct = (RadioButton) findViewById(R.id.send_direct);
	}

	@Override
	protected int getContentViewId() {
		return R.layout.electronic;
	}

	public void onProvideeClicked(View v) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("거래처");
		
		Cursor custCursor = getApp().getDbManager().getCustomerList();
		startManagingCursor(custCursor);

		// With no customers the picker is not shown. Request code 5 brings the user back to this
		// picker after a successful registration.
		if(custCursor.getCount() == 0) {

			DialogHelper.alertDialog(context, "거래처 미등록", "등록된 공급받는자가 없습니다. 등록하시겠습니까?", ALERT.OK_AND_CANCEL, new CallBack() {
				@Override
				public void onPressButton(ALERT btnType) {
					if(btnType == ALERT.OK) {
						Intent intent = new Intent(context, CustomerDetailActivity.class);
						startActivityForResult(intent, 5);
					}
				}
			});
			
		}
		else {
			// Only bindView is overridden, and it casts each row view to TextView, so the rows the
			// base adapter creates must be TextViews.
			cursorAdapter = new BiningCursorAdapter(this, custCursor) {
				@Override
				public void bindView(View view, Context context, Cursor cursor) {
					TextView tv = (TextView) view;
					tv.setText(DBManager.getStr(cursor, "NameText") + ":" + DBManager.getStr(cursor, "ID"));
				}
			};
			// -1 means no row starts checked. The listener closes the dialog itself after a pick.
			builder.setSingleChoiceItems(cursorAdapter, -1, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int itemIndex) {
					Cursor cursor = (Cursor)cursorAdapter.getItem(itemIndex);
					Customer customer = UTUtil.toCustomer(cursor);
					// A new customer clears the previously chosen contacts
					invoice.setCustomer(customer);
					// Kept so the contact query and the contact registration intent refer to this
					// customer.
					selectedCustomerId = customer.get_id();
					setValueToTextView(R.id.nameText, customer.getNameText());
					setValueToTextView(R.id.juminID, customer.getCustId());
					contact01TV.setText("");
					contact02TV.setText("");
					selectedContact01Id = "";
					
					dialog.dismiss();
				}
			});
			builder.show();
		}
	}

	public void onContactClicked(View v) {
		// A customer counts as chosen when its name field is non-empty.
		if(Util.isEmpty(getStrFromTextView(R.id.nameText))) {
			DialogHelper.alertDialog(InvoiceIssueActivity.this, "먼저 공급받는자를 선택하세요.");
		}
		else {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("담당자");
			
			// Passes the first slot's contact id along with the customer id. Right after a
			// customer pick, that id is empty.
			Cursor cursor = getApp().getDbManager().getContactList(selectedCustomerId, selectedContact01Id);
			startManagingCursor(cursor);

			if(cursor.getCount() == 0) {

				DialogHelper.alertDialog(context, "담당자 미등록", "등록된 담당자가 없습니다. 담당자를 등록하시겠습니까?", ALERT.OK_AND_CANCEL, new CallBack() {
					@Override
					public void onPressButton(ALERT btnType) {
						if(btnType == ALERT.OK) {
							Intent intent = new Intent(context, CustomerDetailActivity.class);
							intent.putExtra("EXT_CUST_ID", selectedCustomerId);
							// Code 4 makes onActivityResult reopen this contact picker when the
							// detail screen returns OK.
							startActivityForResult(intent, 4);
						}
					}
				});
				
			}
			else {
				cursorAdapter = new BiningCursorAdapter(this, cursor) {
					@Override
					public void bindView(View view, Context context, Cursor cursor) {
						TextView tv = (TextView) view;
						tv.setText(Invoice.getContactShowString(cursor));
					}
				};
				builder.setSingleChoiceItems(cursorAdapter, -1, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int itemIndex) {
						Cursor cursor = (Cursor)cursorAdapter.getItem(itemIndex);
						String showStr = Invoice.getContactShowString(cursor);
						// Fill the first contact slot, then the second
						if(Util.isEmpty(contact01TV.getText().toString())) {
							contact01TV.setText(showStr);
							selectedContact01Id = DBManager.getStr(cursor, "_id");
						}
						else {
							// With both slots filled, each further pick replaces the second
							// contact. For example, picking A, B, then C leaves A and C.
							contact02TV.setText(showStr);
						}
						
						dialog.dismiss();
					}
				});
				builder.show();
			}
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(resultCode == RESULT_OK) {
			if(requestCode == 4) {
				// Neither picker uses its view argument, so null is passed.
				onContactClicked(null);
			}
			else if(requestCode == 5) {
				onProvideeClicked(null);
			}
		}
	}

	public void onDeleteContactClicked(View v) {
		// Removes the second contact first. Only when the second slot is empty is the first slot
		// cleared along with its id, so with A and B chosen, two taps remove B and then A.
		if(Util.isNotEmpty(contact02TV.getText().toString())) {
			contact02TV.setText("");
		}
		else {
			contact01TV.setText("");
			selectedContact01Id = "";
		}
	}

	public void onDateSettingClicked(View v) {
		onDateSettingClicked(R.id.create_date);
	}

	public void onNextBtnClicked(View v) {
			// Proceeds only when both validateEmpty calls return false, checking the customer
			// before any contact.
			if(!validateEmpty(nameTextTV, "공급받는자를 선택하세요.")) {
				if(!validateEmpty(contact01TV, "담당자가 1명이상 선택되어야 합니다.")) {
					invoice.setContact1(contact01TV.getText().toString());
					invoice.setContact2(contact02TV.getText().toString());

					// The issue date is taken from the displayed text, so the invoice gets
					// whatever date was last written into that view.
					invoice.setIssueDate(dateTextView.getText().toString());

					String typeCode;
					// When neither tax_yes nor tax_0 is checked, the third code is used, so
					// typeCode always gets a value.
					if(tax_yes.isChecked()) {
						typeCode = "0101";
					}
					else if(tax_0.isChecked()) {
						typeCode = "0102";
					}
					else {
						typeCode = "0301";
					}
					invoice.setTypeCode(typeCode);

					String purposeCode;
					
					// Only claim selects "02"; every other state gives "01".
					if(claim.isChecked()) {
						purposeCode = "02";
					}
					else {
						purposeCode = "01";
					}
					invoice.setPurposeCode(purposeCode);

					// Stored as the string "1" or "0", not as a boolean.
					String s = send_direct.isChecked() ? "1" : "0";
						invoice.setSendDirect(s);
						Intent intent = new Intent(this, InvoiceIssueNextActivity.class);
						// The intent carries no extras; the collected data stays in the static
						// invoice.
						startActivity(intent);
				}
			}
	}

}
