/*
 * Search screen for bill references. It reads the invoice type from the intent that launched it
 * and passes it on under the same extra key to the list screen it opens.
 */
package kr.co.ixtatia.ectax;

import android.content.Intent;
import android.os.Bundle;

public class BillReferenceActivity extends SearchInvoiceActivity {
    String invoiceType;

    @Override
    public void onCreate2(Bundle savedInstanceState) {
        super.onCreate2(savedInstanceState);
        invoiceType = getIntent().getStringExtra("BILLREFERENCEACTIVITY");

    }

    @Override
    protected Intent makeIntent() {
        Intent intent = new Intent(this, BillReferenceListActivity.class);
        intent.putExtra("BILLREFERENCEACTIVITY", invoiceType);
        return intent;
    }

}
