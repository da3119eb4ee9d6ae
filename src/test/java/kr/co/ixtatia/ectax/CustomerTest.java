/*
 * Drives the customer screens end to end on the local database. A customer is added through the
 * detail form together with a contact, then edited, then deleted. After each step the test goes
 * back to the stopped list screen with the detail's result, so the list refreshes. A second test
 * checks that an invalid contact email keeps the contact dialog open. Form rows are found by their
 * label text inside the detail's showListView container, so the helpers scan child rows instead of
 * using fixed ids.
 */
package kr.co.ixtatia.ectax;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@Config(shadows = ShadowManagedDialogs.class)
public class CustomerTest extends AppTestSupport {

	@Test
	public void addEditAndDeleteACustomerWithAContact() {
		loggedIn();
		initApp();
		// The list is built through a controller rather than launch because returnTo needs that
		// controller to restart and resume it after each detail screen finishes.
		ActivityController<CustomerListActivity> lc = Robolectric.buildActivity(CustomerListActivity.class).setup();
		CustomerListActivity list = lc.get();
		ListView rows = list.findViewById(R.id.cust_list_lvw);
		assertEquals(0, rows.getCount());

		// add: required fields are checked in order, then a contact, then save
		click(list, "추가");
		Intent add = startedBy(list, CustomerDetailActivity.class);
		// Pausing and stopping the list mirrors the system leaving it behind the detail screen,
		// which is the state returnTo expects to restart from.
		lc.pause().stop();
		CustomerDetailActivity detail = launch(CustomerDetailActivity.class, add);
		// Saving an untouched form stops at the first missing field, the company name.
		click(detail, "저장");
		assertEquals("회사명을 입력해주세요.", dialogMessage());
		press(DialogInterface.BUTTON_POSITIVE);
		fill(detail, "회사명", "한빛상사");
		fill(detail, "사업자(주민)번호", "1234567890");
		fill(detail, "대표자명", "김대표");
		fill(detail, "주소", "서울시 중구");
		fill(detail, "업태", "도소매");
		// With the 종목 row still empty, validation stops there even though every other field is
		// filled.
		click(detail, "저장");
		assertEquals("업종을 입력해주세요.", dialogMessage());
		press(DialogInterface.BUTTON_POSITIVE);
		fill(detail, "종목", "문구");
		// This opens the contact dialog; contact() then fills it and confirms it.
		click(detail, "담당자 추가");
		contact("영업부", "이담당", "02-123-4567", "lee@example.com");
		click(detail, "저장");
		// Delivers the detail screen's result to the list, which then holds exactly the new
		// customer.
		returnTo(lc, add, detail);
		assertEquals(1, rows.getCount());
		View row = rows.getAdapter().getView(0, null, rows);
		assertEquals("1234567890", text(row, R.id.cust_id_txv));
		assertEquals("한빛상사", text(row, R.id.cust_name_txv));

		// edit: the stored customer and its contact come back; change the name
		rows.performItemClick(row, 0, rows.getAdapter().getItemId(0));
		Intent edit = startedBy(list, CustomerDetailActivity.class);
		lc.pause().stop();
		detail = launch(CustomerDetailActivity.class, edit);
		// The stored contact comes back as one row whose value joins department, name, phone and
		// email with commas, in that order.
		assertEquals("영업부,이담당,02-123-4567,lee@example.com", value(detail, "담당자 1"));
		fill(detail, "회사명", "한빛문구");
		click(detail, "저장");
		returnTo(lc, edit, detail);
		assertEquals("한빛문구", text(rows.getAdapter().getView(0, null, rows), R.id.cust_name_txv));

		// delete after confirming
		rows.performItemClick(row, 0, rows.getAdapter().getItemId(0));
		// The row view built before the edit is reused as the click target; position 0 and its
		// item id are what select the customer.
		Intent del = startedBy(list, CustomerDetailActivity.class);
		lc.pause().stop();
		detail = launch(CustomerDetailActivity.class, del);
		click(detail, "삭제");
		// Positive confirms the delete prompt, after which the detail finishes and the list is
		// empty.
		press(DialogInterface.BUTTON_POSITIVE);
		returnTo(lc, del, detail);
		assertEquals(0, rows.getCount());
	}

	@Test
	public void aContactNeedsAValidEmail() {
		loggedIn();
		initApp();
		// A null intent opens the detail screen for a new customer.
		CustomerDetailActivity detail = launch(CustomerDetailActivity.class, null);
		click(detail, "담당자 추가");
		contact("영업부", "이담당", "02-123-4567", "lee-at-example");
		// Gives the screen time to show the contact dialog again before dialog() is read.
		idle(200);
		// the dialog opens again with the input kept, and no contact row is added
		assertEquals("lee-at-example", text(dialog().getWindow().getDecorView(), R.id.contact_email_edt));
		// Seven children means no contact row was appended to the field list.
		assertEquals(7, ((LinearLayout) detail.findViewById(R.id.showListView)).getChildCount());
		assertFalse(detail.isFinishing());
	}

	/**
	 * Returns the showListView row whose column_name_txv equals label. It fails with the label as
	 * the message when no row matches.
	 */
	private static View field(CustomerDetailActivity detail, String label) {
		LinearLayout fields = detail.findViewById(R.id.showListView);
		for (int i = 0; i < fields.getChildCount(); i++)
			if (label.equals(text(fields.getChildAt(i), R.id.column_name_txv)))
				return fields.getChildAt(i);
		throw new AssertionError(label);
	}

	/**
	 * Clicks the row first and then writes into its column_content_edt, as a user would tap the
	 * row and type.
	 */
	private static void fill(CustomerDetailActivity detail, String label, String value) {
		View row = field(detail, label);
		row.performClick();
		((android.widget.EditText) row.findViewById(R.id.column_content_edt)).setText(value);
	}

	/**
	 * Reads column_content_txv, not the column_content_edt that fill writes to.
	 */
	private static String value(CustomerDetailActivity detail, String label) {
		return text(field(detail, label), R.id.column_content_txv);
	}

	/**
	 * Fills the four inputs of the contact dialog that is currently showing and confirms it with
	 * the positive button, so the dialog must already be open.
	 */
	private static void contact(String dept, String name, String tel, String email) {
		View v = dialog().getWindow().getDecorView();
		((android.widget.EditText) v.findViewById(R.id.contact_dept_edt)).setText(dept);
		((android.widget.EditText) v.findViewById(R.id.contact_name_edt)).setText(name);
		((android.widget.EditText) v.findViewById(R.id.contact_tel_edt)).setText(tel);
		((android.widget.EditText) v.findViewById(R.id.contact_email_edt)).setText(email);
		press(DialogInterface.BUTTON_POSITIVE);
	}
}
