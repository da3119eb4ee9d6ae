package kr.co.ixtatia.ectax;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.LinearLayout;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@Config(shadows = ShadowManagedDialogs.class)
public class ReverseIssueTest extends TaxServerTestSupport {

	/**
	 * Login must come first because the screen queries the server. The extras pick the reverse
	 * type, reference R0001 and position 0. The wait matters because the request thread fills the
	 * rows after launch; without it, row() would find nothing and return null.
	 */
	InvoiceIssueSummaryActivity summary() throws Exception {
		loginAsTester();
		InvoiceIssueSummaryActivity summary = launch(InvoiceIssueSummaryActivity.class,
				new Intent(app, InvoiceIssueSummaryActivity.class).putExtra("BILLREFERENCEACTIVITY", "INVOICE_TYPE_REVERSE")
						.putExtra("EXT_ASP_REF_ID", "R0001").putExtra("EXT_POSITION", 0));
		LinearLayout rows = summary.findViewById(R.id.summaryList);
		await(() -> rows.getChildCount() > 0);
		return summary;
	}

	/** The value of the summary row titled name. */
	static String row(Activity summary, String name) {
		LinearLayout rows = summary.findViewById(R.id.summaryList);
		for (int i = 0; i < rows.getChildCount(); i++) {
			if (name.equals(text(rows.getChildAt(i), R.id.menuName))) {
				return text(rows.getChildAt(i), R.id.content);
			}
		}
		// Returns null when no row has that title, so a caller's assertEquals then fails against
		// the expected value.
		return null;
	}

	@Test
	public void aReverseRequestIsSignedAndIssued() throws Exception {
		InvoiceIssueSummaryActivity summary = summary();
		assertEquals("2208100001", row(summary, "사업자번호"));
		assertEquals("154,000", row(summary, "합계금액"));
		assertEquals("스테이플러", row(summary, "품목_02"));

		// Called with a null view, as the test cannot press the button. The screen then starts a
		// certificate choice, which chooseTestCertificate answers.
		summary.onIssueClicked(null);
		chooseTestCertificate(summary);
		String result = awaitAlert();
		assertTrue(result, result.startsWith("처리결과: 성공\n승인번호: "));
		assertTrue(result, result.contains("상호: 가나물산"));
		// Confirming the result alert finishes the screen with RESULT_OK, which the next two lines
		// check.
		press(AlertDialog.BUTTON_POSITIVE);
		assertTrue(summary.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(summary).getResultCode());

		// issued: the request is gone from the reverse-issue list
		launch(SearchInvoiceListActivity.class, new Intent(app, SearchInvoiceListActivity.class));
		// Reopening the list proves the server dropped the issued request: the only alert is the
		// no-results message.
		assertEquals("검색 결과가 없습니다.", awaitAlert());
	}

	@Test
	public void aReverseRequestIsRejectedWithAReason() throws Exception {
		InvoiceIssueSummaryActivity summary = summary();
		summary.onRejectClicked(null);
		// Confirming with the input still empty only raises a toast. The dialog must stay up, and
		// the idle lets the looper settle before that is checked.
		press(AlertDialog.BUTTON_POSITIVE);
		assertEquals("거부사유를 입력 해주세요.", ShadowToast.getTextOfLatestToast());
		idle(100);
		assertTrue(dialog().isShowing());

		((EditText) dialog().findViewById(R.id.input_box_edt)).setText("수량이 다릅니다");
		// The second confirm carries the reason and sends the rejection, answered by an alert.
		press(AlertDialog.BUTTON_POSITIVE);
		assertEquals("반려하였습니다.", awaitAlert());
		press(AlertDialog.BUTTON_POSITIVE);
		assertTrue(summary.isFinishing());
		launch(SearchInvoiceListActivity.class, new Intent(app, SearchInvoiceListActivity.class));
		assertEquals("검색 결과가 없습니다.", awaitAlert());
	}
}
