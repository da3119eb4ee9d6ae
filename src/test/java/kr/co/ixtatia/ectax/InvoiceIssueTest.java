/*
 * Runs a sales invoice through to issue. A customer, a contact and an item are put straight into
 * the local database. The first screen picks the customer and contact, and the item screen adds
 * and removes lines while the totals update. Issuing with the test certificate then gives a
 * success alert. Each item line is added by launching the add-item screen and returning its result
 * to the stopped item-list controller, and the totals are recomputed when that controller resumes.
 */
package kr.co.ixtatia.ectax;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.widget.ListView;

import kr.co.ixtatia.taxinv.db.DBManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class InvoiceIssueTest extends TaxServerTestSupport {

	/** Picks a row of the single-choice dialog showing. */
	static void pick(int index) {
		// Clicks row index of the latest dialog's list, building that row's view through the
		// adapter so the click has a view to pass, then runs any posted work.
		ListView choices = dialog().getListView();
		choices.performItemClick(choices.getAdapter().getView(index, null, choices), index, choices.getItemIdAtPosition(index));
		idle(0);
	}

	/** Adds an item on the add-item screen: a saved item, the quantity, amounts computed. */
	static void addItem(ActivityController<InvoiceIssueNextActivity> items, String quantity) {
		// Stops the items screen, picks the first saved item on the add screen, lets that screen
		// compute the amounts from the quantity, then returns the result.
		items.get().onItemAddClicked(null);
		Intent add = startedBy(items.get(), InvoiceIssueAddItemActivity.class);
		items.pause().stop();
		InvoiceIssueAddItemActivity item = launch(InvoiceIssueAddItemActivity.class, add);
		item.onItemSelectClicked(null);
		pick(0);
		type(item, R.id.quantity, quantity);
		// Amounts come from the saved item's price times the quantity; for example, 25000 × 10
		// gives 250000.
		item.onAutoComputeClicked(null);
		item.onInputCompleteClicked(null);
		returnTo(items, add, item);
	}

	@Test
	public void aSalesInvoiceIsFilledSignedAndIssued() throws Exception {
		loginAsTester();
		DBManager db = app.getDbManager();
		ContentValues c = new ContentValues();
		c.put("NameText", "가나물산");
		c.put("ID", "2208100001");
		c.put("Person", "김가나");
		// insertCustomer returns the new row id, which is stored as cust_id so the contact belongs
		// to this customer.
		long id = db.insertCustomer(c);
		c = new ContentValues();
		c.put("deptName", "영업부");
		c.put("empName", "이담당");
		c.put("telNum", "02-111-2222");
		c.put("email", "buyer@mail.example");
		c.put("cust_id", id);
		db.insertContact(c);
		c = new ContentValues();
		c.put("itemName", "복사용지");
		c.put("standard", "A4");
		c.put("itemPrice", "25000");
		db.insertItem(c);

		// the invoice: customer and contact from the local DB, the layout's defaults (과세, 청구, 전송 안 함)
		InvoiceIssueActivity issue = launch(InvoiceIssueActivity.class, new Intent(app, InvoiceIssueActivity.class));
		// Moving on before a buyer is chosen is refused with a prompt.
		issue.onNextBtnClicked(null);
		assertEquals("공급받는자를 선택하세요.", dialogMessage());
		press(AlertDialog.BUTTON_POSITIVE);
		issue.onProvideeClicked(null);
		// pick(0) takes the only customer seeded above; the contact dialog that follows offers its
		// single contact.
		pick(0);
		issue.onContactClicked(null);
		pick(0);
		issue.onNextBtnClicked(null);

		// items: two added, the second removed again; totals follow
		ActivityController<InvoiceIssueNextActivity> items = Robolectric
				.buildActivity(InvoiceIssueNextActivity.class, startedBy(issue, InvoiceIssueNextActivity.class)).setup();
		// At the seeded price of 25000, quantities 10 and 2 give lines of 250000 and 50000; the
		// second line is removed below.
		addItem(items, "10");
		addItem(items, "2");
		ListView rows = items.get().findViewById(R.id.item_list);
		assertEquals(2, rows.getCount());
		// Selects the second line, quantity 2, so that remove drops it.
		shadowOf(rows).performItemClick(1);
		items.get().onRemoveButtonClicked(null);
		assertEquals(1, rows.getCount());
		// The totals now cover only the first line: 25000 × 10 = 250000, tax 25000 (one tenth),
		// total 275000.
		assertEquals("250000", text(items.get().getWindow().getDecorView(), R.id.invoice_amount_edt));
		assertEquals("25000", text(items.get().getWindow().getDecorView(), R.id.invoice_tax_edt));
		assertEquals("275000", text(items.get().getWindow().getDecorView(), R.id.invoice_total_edt));

		// certificate and password, then format, hash, signature and issue at the stand-in
		items.get().onIssueClicked(null);
		// Answers the certificate and password prompts that onIssueClicked opens.
		chooseTestCertificate(items.get());
		String result = awaitAlert();
		// The alert starts with the result and the approval number and also names the buyer.
		assertTrue(result, result.startsWith("처리결과: 성공\n승인번호: "));
		assertTrue(result, result.contains("상호: 가나물산"));
		press(AlertDialog.BUTTON_POSITIVE);
		// Confirming the alert moves on to MainActivity.
		startedBy(items.get(), MainActivity.class);
	}
}
