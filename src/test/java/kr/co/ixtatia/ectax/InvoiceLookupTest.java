/*
 * Exercises the invoice lookup screens against the tax server. Each test logs in, fills a search
 * form, checks its input validation, and follows the screens it starts to a result list or a
 * WebView detail. Lists and pages fill asynchronously, so row counts and loaded pages are polled
 * with await before they are read. Detail screens act on an invoice through dialogs: the positive
 * button confirms, and a follow-up alert reports the server's answer.
 */
package kr.co.ixtatia.ectax;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@Config(shadows = ShadowManagedDialogs.class)
public class InvoiceLookupTest extends TaxServerTestSupport {

	static ListView rows(SearchInvoiceListActivity list) {
		return (ListView) list.findViewById(R.id.search_invoice_lvw);
	}

	/**
	 * Builds the view for position through the adapter, so it reflects the adapter's current data.
	 */
	static View row(SearchInvoiceListActivity list, int position) {
		ListView lv = rows(list);
		return lv.getAdapter().getView(position, null, lv);
	}

	@Test
	public void reverseIssueRequestsFoundByRegistrationNumber() throws Exception {
		loginAsTester();
		// Spinner index 1 selects search by registration number, as the validation message below
		// confirms.
		SearchInvoiceActivity search = launch(SearchInvoiceActivity.class,
				new Intent(app, SearchInvoiceActivity.class).putExtra("TITLE_TEXT", "역발행 조회"));
		((Spinner) search.findViewById(R.id.search_condition_spn)).setSelection(1);
		// Lets the selection listener run before the search text is typed.
		idle(0);
		// Two digits fall below the three-digit minimum the screen enforces.
		type(search, R.id.search_condition_edt, "22");
		search.findViewById(R.id.fetch_btn).performClick();
		assertEquals("사업자번호는 3자리 이상입니다.", dialogMessage());
		press(AlertDialog.BUTTON_POSITIVE);

		// Six digits pass the check and start the list screen.
		type(search, R.id.search_condition_edt, "220810");
		search.findViewById(R.id.fetch_btn).performClick();
		SearchInvoiceListActivity list = next(search, SearchInvoiceListActivity.class);
		// The list loads after the screen starts, so the count is polled until the single matching
		// request arrives.
		await(() -> rows(list).getCount() == 1);
		View row = row(list, 0);
		assertEquals("가나물산", text(row, R.id.inv_customer_txv));
		assertEquals("R0001", text(row, R.id.inv_number_txv));
		// The amount is shown with thousands separators.
		assertEquals("140,000", text(row, R.id.inv_price_txv));
	}

	@Test
	public void receivedInvoiceListedShownAndAccepted() throws Exception {
		loginAsTester();
		// BILLREFERENCEACTIVITY picks which list is shown; here it is the purchase invoice list,
		// while other tests use INVOICE_TYPE_SELL and INVOICE_TYPE_BUY_S.
		BillReferenceActivity search = launch(BillReferenceActivity.class, new Intent(app, BillReferenceActivity.class)
				.putExtra("TITLE_TEXT", "매입 세금계산서 조회").putExtra("BILLREFERENCEACTIVITY", "INVOICE_TYPE_BUY"));
		search.findViewById(R.id.fetch_btn).performClick();
		// The list is kept as a controller so returnTo can restart it after the detail screen
		// accepts the invoice.
		ActivityController<BillReferenceListActivity> listScreen = Robolectric
				.buildActivity(BillReferenceListActivity.class, startedBy(search, BillReferenceListActivity.class)).setup();
		BillReferenceListActivity list = listScreen.get();
		await(() -> rows(list).getCount() == 1);
		assertEquals("마바산업", text(row(list, 0), R.id.inv_customer_txv));
		// A received invoice that is not yet accepted shows both a processing status and a filing
		// status.
		assertEquals("수신미승인", text(row(list, 0), R.id.stat_process_txv));
		assertEquals("접수대기", text(row(list, 0), R.id.stat_esero_txv));

		shadowOf(rows(list)).performItemClick(0);
		Intent open = startedBy(list, WebInvoceDetailActivity.class);
		WebInvoceDetailActivity detail = launch(WebInvoceDetailActivity.class, open);
		WebView page = (WebView) detail.findViewById(R.id.web_view);
		// The detail page is rendered from HTML data, so the test waits for loaded data rather
		// than a URL.
		await(() -> shadowOf(page).getLastLoadData() != null);
		assertTrue(shadowOf(page).getLastLoadData().data.contains("<td>복합기 정비</td>"));
		// The accept button is shown for this unaccepted received invoice.
		assertEquals(View.VISIBLE, detail.findViewById(R.id.receive_ok_btn).getVisibility());

		detail.onAcceptReceive(null);
		// Confirms the accept prompt; the server's answer comes as the next alert.
		press(AlertDialog.BUTTON_POSITIVE);
		assertEquals("수신 승인하였습니다.", awaitAlert());
		press(AlertDialog.BUTTON_POSITIVE);
		returnTo(listScreen, open, detail);
		// After the return the list reloads. The test polls for the count and the accepted status
		// together because the reload is asynchronous.
		await(() -> rows(list).getCount() == 1 && "수신승인".equals(text(row(list, 0), R.id.stat_process_txv)));
	}

	@Test
	public void ntsFilingStatusBySendDateAndCompanyName() throws Exception {
		loginAsTester();
		SearchNTSActivity search = launch(SearchNTSActivity.class, new Intent(app, SearchNTSActivity.class));
		((RadioButton) search.findViewById(R.id.send_date_rdo)).setChecked(true);
		((RadioButton) search.findViewById(R.id.search_cust_name_rdo)).setChecked(true);
		// One character is under the two-character minimum for company names.
		type(search, R.id.search_condition_edt, "다");
		search.findViewById(R.id.fetch_btn).performClick();
		assertEquals("상호명 값을 2자 이상 넣어주세요.", dialogMessage());
		press(AlertDialog.BUTTON_POSITIVE);

		type(search, R.id.search_condition_edt, "다라");
		search.findViewById(R.id.fetch_btn).performClick();
		// The status screen shows the filing result as HTML: a count line and one table row per
		// matching company.
		WebNTSDetailActivity status = next(search, WebNTSDetailActivity.class);
		WebView page = (WebView) status.findViewById(R.id.web_view);
		await(() -> shadowOf(page).getLastLoadData() != null);
		String html = shadowOf(page).getLastLoadData().data;
		assertTrue(html.contains("<p>1건</p>"));
		assertTrue(html.contains("<td>다라상회</td>"));
		assertTrue(html.contains("<td>신고완료</td>"));
	}

	@Test
	public void issuedInvoiceMailResentAndReportedToTheNts() throws Exception {
		loginAsTester();
		// The intent carries what the list would pass: the invoice type, the server reference id
		// and the two status codes. With these codes the detail shows nts_report_btn.
		Intent open = new Intent(app, WebInvoceDetailActivity.class).putExtra("BILLREFERENCEACTIVITY", "INVOICE_TYPE_SELL")
				.putExtra("EXT_ASP_REF_ID", "T0001").putExtra("EXT_STAT_PROCESS", "2").putExtra("EXT_STAT_ESERO", "1");
		WebInvoceDetailActivity detail = launch(WebInvoceDetailActivity.class, open);
		WebView page = (WebView) detail.findViewById(R.id.web_view);
		await(() -> shadowOf(page).getLastLoadData() != null);
		assertEquals(View.VISIBLE, detail.findViewById(R.id.nts_report_btn).getVisibility());

		detail.onMailResendClicked(null);
		// The resend dialog is prefilled with the stored contact's email; the address typed over
		// it is the one the success message names.
		EditText email = dialog().findViewById(R.id.input_box_edt);
		assertEquals("buyer@mail.example", email.getText().toString());
		email.setText("new@mail.example");
		press(AlertDialog.BUTTON_POSITIVE);
		assertEquals("new@mail.example 주소로 메일을 다시 보냈습니다.", awaitAlert());
		press(AlertDialog.BUTTON_POSITIVE);
		assertTrue(detail.isFinishing());

		// The resend closed the detail screen, so a fresh one is launched with the same intent for
		// the report.
		detail = launch(WebInvoceDetailActivity.class, open);
		detail.onNTSReportClicked(null);
		press(AlertDialog.BUTTON_POSITIVE);
		assertEquals("국세청에 신고하였습니다. 승인번호 202611014100000000000001", awaitAlert());
	}

	@Test
	public void receivedTradeStatementRejectedWithAReason() throws Exception {
		loginAsTester();
		BillReferenceActivity search = launch(BillReferenceActivity.class, new Intent(app, BillReferenceActivity.class)
				.putExtra("TITLE_TEXT", "매입 거래명세서 조회").putExtra("BILLREFERENCEACTIVITY", "INVOICE_TYPE_BUY_S"));
		search.findViewById(R.id.fetch_btn).performClick();
		// INVOICE_TYPE_BUY_S lists received trade statements, whose detail page is headed as a
		// trade statement.
		BillReferenceListActivity list = next(search, BillReferenceListActivity.class);
		await(() -> rows(list).getCount() == 1);
		shadowOf(rows(list)).performItemClick(0);
		WebInvoceDetailActivity detail = next(list, WebInvoceDetailActivity.class);
		WebView page = (WebView) detail.findViewById(R.id.web_view);
		await(() -> shadowOf(page).getLastLoadData() != null);
		assertTrue(shadowOf(page).getLastLoadData().data.contains("<h2>거래명세서</h2>"));
		assertEquals("거부(반려)", ((Button) detail.findViewById(R.id.receive_reject_btn)).getText().toString());

		detail.onRejectReceive(null);
		((EditText) dialog().findViewById(R.id.input_box_edt)).setText("수량 오류");
		// Confirms the rejection with a reason entered in the dialog's input box.
		press(AlertDialog.BUTTON_POSITIVE);
		assertEquals("반려하였습니다.", awaitAlert());
	}
}
