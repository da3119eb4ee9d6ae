/*
 * List screen for bill-reference search results, driven by the invoice type passed under
 * BILLREFERENCEACTIVITY. That type picks the title image, the search parameter names, the first
 * list action and the row layout. Each row also shows a processing status and an esero status;
 * when the server sends no label, the code-to-label tables here supply one. Both status codes of a
 * tapped row are forwarded to the detail screen.
 */
package kr.co.ixtatia.ectax;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.bridelin.util.CollectionUtil;
import com.bridelin.util.Log;

import java.util.Map;

import kr.co.ixtatia.taxinv.xmlbeans.Action;
import kr.co.ixtatia.taxinv.xmlbeans.ListTaxItemI;

public class BillReferenceListActivity extends SearchInvoiceListActivity {
    /**
     * Fallback labels for stat_process codes; filled once in the static block and only read after
     * that.
     */
    static Map<String, String> statProcessMap = CollectionUtil.newMap();

    /**
     * Fallback labels for stat_esero codes, used the same way as statProcessMap.
     */
    static Map<String, String> statEseroMap = CollectionUtil.newMap();

    static {
        statProcessMap.put("1", "수신승인");
        statProcessMap.put("2", "수신미승인");
        statProcessMap.put("3", "반려");
        statProcessMap.put("4", "폐기");
        statProcessMap.put("5", "승인취소");
        statProcessMap.put("8", "역발행요청");
        statProcessMap.put("9", "저장");
        statProcessMap.put("99", "기타");

        statEseroMap.put("0", "신고완료");
        statEseroMap.put("1", "미신고");
        statEseroMap.put("2", "신고실패");
        statEseroMap.put("3", "접수대기");
        statEseroMap.put("4", "접수완료");
        statEseroMap.put("99", "기타");
    }

    /**
     * Overwritten on every row bind, so it holds the codes of the last row bound, not of any row
     * the user chose.
     */
    String statProcessCode;

    String statEseroCode;

    String invoiceType;

    @Override
    public void onCreate2(Bundle savedInstanceState) {
        // Read before delegating, so invoiceType is already set if super.onCreate2 calls any of
        // the overridden hooks below, which all branch on it.
        invoiceType = getIntent().getExtras().getString("BILLREFERENCEACTIVITY");
        super.onCreate2(savedInstanceState);
        // Only BUY, SELL_S and BUY_S swap the title image; SELL keeps the layout's default.
        if ("INVOICE_TYPE_BUY".equals(invoiceType)) {
            findViewById(R.id.menuName).setBackgroundResource(R.drawable.title_myreceived);
        }
        if ("INVOICE_TYPE_SELL_S".equals(invoiceType)) {
            // 발행명세서 - 기존 명세서 조회
            findViewById(R.id.menuName).setBackgroundResource(R.drawable.title_myissued_s);
        }
        if ("INVOICE_TYPE_BUY_S".equals(invoiceType)) {
            // 매입명세서 - 참고자료
            findViewById(R.id.menuName).setBackgroundResource(R.drawable.title_myreceived_s);
        }
    }

    @Override
    protected void setupParamName() {
        // The two statement types use upper-case parameter names; every other type, null included,
        // keeps the superclass names.
        if ("INVOICE_TYPE_SELL_S".equals(invoiceType) || "INVOICE_TYPE_BUY_S".equals(invoiceType)) {
            // 명세서 참고자료
            fromDate = "FROM_DATE";
            toDate = "TO_DATE";
            coName = "CO_NAME";
            searchType = "SEARCH_TYPE";
            searchString = "SEARCH_STRING";
        } else {
            super.setupParamName();
        }
    }

    @Override
    protected Action getFirstAction() {
        // Re-read from the intent, so the result is right even if this runs before onCreate2
        // assigns the field. Any type other than the first three falls through to
        // LIST_TRADEINVOICE_RECEIVED; BUY_S and null both end there.
        invoiceType = getIntent().getStringExtra("BILLREFERENCEACTIVITY");
        Action firstAction = "INVOICE_TYPE_SELL".equals(invoiceType) ? Action.LIST_MY_ISSUED
                : "INVOICE_TYPE_BUY".equals(invoiceType) ? Action.LIST_MY_RECEIVED
                        : "INVOICE_TYPE_SELL_S".equals(invoiceType) ? Action.LIST_TRADEINVOICE_ISSUED
                                : Action.LIST_TRADEINVOICE_RECEIVED;
        return firstAction;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 8 with RESULT_OK reloads the list; any other result goes to the superclass.
        if (resultCode == RESULT_OK && 8 == requestCode) {
            requestSearchInvoiceList();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void setListItemValues(View convertView, ListTaxItemI taxItem) {
        super.setListItemValues(convertView, taxItem);
        String statProcessText = taxItem.getStat_process_text();
        String statEseroText = taxItem.getStat_esero_text();
        statProcessCode = taxItem.getStat_process();
        statEseroCode = taxItem.getStat_esero();
        // 승인처리 상태
        if (isEmpty(statProcessText)) {
            statProcessText = statProcessMap.get(statProcessCode);
            Log.d(TAG, "statProcessCode=", statProcessCode, " statProcessText=", statProcessText);
        }
        // 국세청 처리 상태
        if (isEmpty(statEseroText)) {
            statEseroText = statEseroMap.get(statEseroCode);
            Log.d(TAG, "statEseroCode=", statEseroCode, " statEseroText=", statEseroText);
        }
        setValueToTextView(convertView, R.id.stat_process_txv, statProcessText);
        setValueToTextView(convertView, R.id.stat_esero_txv, statEseroText);

    }

    @Override
    protected void goDetailPage(Intent intent, String invoiceType, int position) {
        // The tapped row's status codes are added before delegating, so the intent already carries
        // them when the superclass handles it.
        intent.putExtra("EXT_STAT_PROCESS", invoiceList.get(position).getStat_process());
        intent.putExtra("EXT_STAT_ESERO", invoiceList.get(position).getStat_esero());
        super.goDetailPage(intent, invoiceType, position);
    }

    @Override
    protected int getItemLayoutId() {
        // SELL and BUY use billreferenceload_item; every other value, null included, uses the _s
        // item layout.
        return !("INVOICE_TYPE_SELL".equals(invoiceType) || "INVOICE_TYPE_BUY".equals(invoiceType)) ? R.layout.billreferenceload_s_item
                : R.layout.billreferenceload_item;
    }

    @Override
    public String getInvoiceType() {
        return invoiceType;
    }

    @Override
    protected int getContentViewId() {
        return R.layout.billreferenceload;
    }

}
