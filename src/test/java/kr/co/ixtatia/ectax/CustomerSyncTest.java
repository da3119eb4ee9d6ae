/*
 * Checks that syncing customers from the tax server fills an empty local customer list. After the
 * sync is confirmed and reported complete, both the list view and the local contact table hold the
 * server's records.
 */
package kr.co.ixtatia.ectax;

import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.widget.ListView;

import org.junit.Test;

public class CustomerSyncTest extends TaxServerTestSupport {

	@Test
	public void theServersCustomersAreMergedIntoTheLocalList() throws Exception {
		loginAsTester();
		CustomerListActivity list = launch(CustomerListActivity.class, new Intent(app, CustomerListActivity.class));
		ListView rows = list.findViewById(R.id.cust_list_lvw);
		// emptyDatabase in the base class cleared t_customer, so any rows seen after the sync came
		// from the server.
		assertEquals(0, rows.getCount());

		// The first positive press answers the dialog this handler opens; only after that is the
		// completion alert awaited, and the second press dismisses it.
		list.onSyncClicked(null);
		press(AlertDialog.BUTTON_POSITIVE);
		assertEquals("동기화가 완료되었습니다.", awaitAlert());
		press(AlertDialog.BUTTON_POSITIVE);
		assertEquals(2, rows.getCount());
		assertEquals("가나물산", text(rows.getAdapter().getView(0, null, rows), R.id.cust_name_txv));
		Cursor contacts = app.getDbManager().getContactList();
		assertEquals(1, contacts.getCount());
		contacts.close();
	}
}
