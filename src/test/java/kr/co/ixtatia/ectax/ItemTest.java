/*
 * Covers the item screens on the local database without logging in. An item is added, its price is
 * edited and it is deleted, and each round trip goes through the list controller so the list
 * refreshes from the returned result. The edit screen shows prices as they were typed, while the
 * list shows them with grouping, and with two decimals once they are fractional. A second test
 * checks that deleting from a detail screen that was never saved just finishes it.
 */
package kr.co.ixtatia.ectax;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class ItemTest extends AppTestSupport {

	@Test
	public void addEditAndDeleteAnItem() {
		initApp();
		// A controller is used so returnTo can restart the list after each detail screen.
		ActivityController<ItemListActivity> lc = Robolectric.buildActivity(ItemListActivity.class).setup();
		ItemListActivity list = lc.get();

		click(list, "추가");
		Intent add = startedBy(list, ItemDetailActivity.class);
		lc.pause().stop();
		ItemDetailActivity detail = launch(ItemDetailActivity.class, add);
		click(detail, "저장");
		// Saving with no item name is refused.
		assertEquals("품목명 값이 없습니다.", dialogMessage());
		press(DialogInterface.BUTTON_POSITIVE);
		type(detail, R.id.item_name_edt, "볼펜");
		type(detail, R.id.item_unit_edt, "0.7mm");
		type(detail, R.id.item_price_edt, "1200");
		click(detail, "저장");
		returnTo(lc, add, detail);
		ListView rows = list.findViewById(R.id.item_list_lvw);
		assertEquals(1, rows.getCount());
		View row = rows.getAdapter().getView(0, null, rows);
		assertEquals("볼펜", text(row, R.id.item_name_txv));
		// A whole price is listed with grouping and without decimals.
		assertEquals("1,200", text(row, R.id.item_price_txv));

		rows.performItemClick(row, 0, rows.getAdapter().getItemId(0));
		Intent edit = startedBy(list, ItemDetailActivity.class);
		lc.pause().stop();
		detail = launch(ItemDetailActivity.class, edit);
		// The edit screen shows the stored price as typed, without grouping.
		assertEquals("1200", text(detail.getWindow().getDecorView(), R.id.item_price_edt));
		type(detail, R.id.item_price_edt, "1250.5");
		click(detail, "저장");
		returnTo(lc, edit, detail);
		rows = list.findViewById(R.id.item_list_lvw);
		// A fractional price is shown with two decimals, so 1250.5 appears as 1,250.50.
		assertEquals("1,250.50", text(rows.getAdapter().getView(0, null, rows), R.id.item_price_txv));

		// The row view from before the edit is the click target; position 0 and its id pick the
		// item.
		rows.performItemClick(row, 0, rows.getAdapter().getItemId(0));
		Intent del = startedBy(list, ItemDetailActivity.class);
		lc.pause().stop();
		detail = launch(ItemDetailActivity.class, del);
		click(detail, "삭제");
		press(DialogInterface.BUTTON_POSITIVE);
		returnTo(lc, del, detail);
		rows = list.findViewById(R.id.item_list_lvw);
		assertEquals(0, rows.getCount());
	}

	@Test
	public void deletingAnUnsavedItemOnlyClosesTheScreen() {
		initApp();
		// A null intent opens the screen for a new item, so there is no stored row to delete.
		ItemDetailActivity detail = launch(ItemDetailActivity.class, null);
		type(detail, R.id.item_name_edt, "볼펜");
		click(detail, "삭제");
		press(DialogInterface.BUTTON_POSITIVE);
		assertTrue(detail.isFinishing());
	}
}
