/*
 * Shows search results as a list. onCreate2 builds the ListView and adapter, then
 * requestSearchInvoiceList turns the EXT_* extras into a request message keyed by the protected
 * parameter names and sends it with the login session. onResponseDataArrived fills the shared
 * invoiceList from either a tax-list or a trade-list response and refreshes the adapter. Tapping a
 * row opens a detail screen with request code 8; a RESULT_OK reply carrying EXT_POSITION removes
 * that row. Subclasses override the parameter names, action, item layout, invoice type and row
 * binding.
 */
package kr.co.ixtatia.ectax;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.bridelin.base.NeedLogin;
import com.bridelin.base.OutputBean;
import com.bridelin.util.ADate;
import com.bridelin.util.CollectionUtil;
import com.bridelin.util.DialogHelper;
import com.bridelin.util.Log;
import com.bridelin.util.Util;

import java.util.ArrayList;
import java.util.List;

import kr.co.ixtatia.taxinv.tool.ItemListAdapter;
import kr.co.ixtatia.taxinv.xmlbeans.Action;
import kr.co.ixtatia.taxinv.xmlbeans.ListTaxItemI;
import kr.co.ixtatia.taxinv.xmlbeans.ReqMessageBean;
import kr.co.ixtatia.taxinv.xmlbeans.RequestBean;
import kr.co.ixtatia.taxinv.xmlbeans.ResListTaxXMLBean;
import kr.co.ixtatia.taxinv.xmlbeans.ResListTradeXMLBean;

public class SearchInvoiceListActivity extends UTBaseActivity implements NeedLogin {

    /**
     * These are the keys of the outgoing request message. setupParamName resets them before every
     * request.
     */
    protected String fromDate = "FromDate";
    protected String toDate = "ToDate";
    protected String coName = "CoName";
    protected String searchType = "SearchType";
    protected String searchString = "SearchString";

    String titleText;

    ListView rev_invoice_lvw;
    ItemListAdapter<ListTaxItemI> invoiceListAdapter;
    ArrayList<ListTaxItemI> invoiceList;

    @Override
    public void onCreate2(Bundle savedInstanceState) {
        super.onCreate2(savedInstanceState);

        Intent intent = getIntent();
        titleText = intent.getStringExtra("TITLE_TEXT");

        setTopTitle(titleText);
        setupInvoiceListView();
        // The list view setup must run first, so that invoiceList and the adapter exist when the
        // response arrives.
        requestSearchInvoiceList();
    }

    /**
     * Called right before the message is built, so a subclass override of these key names takes
     * effect for the request.
     */
    protected void setupParamName() {
        fromDate = "FromDate";
        toDate = "ToDate";
        coName = "CoName";
        searchType = "SearchType";
        searchString = "SearchString";
    }

    protected void requestSearchInvoiceList() {
        Intent intent = getIntent();
        setupParamName();
        ReqMessageBean msgBean = new ReqMessageBean();
        msgBean.put(fromDate, intent.getStringExtra("EXT_FROM_DATE"));
        msgBean.put(toDate, intent.getStringExtra("EXT_TO_DATE"));
        msgBean.put(coName, intent.getStringExtra("EXT_CO_NAME"));
        msgBean.put(searchType, intent.getStringExtra("EXT_SEARCH_TYPE"));
        msgBean.put(searchString, intent.getStringExtra("EXT_SEARCH_STRING"));

        String session = getApp().getLoginInfo().getSession();

        // The action comes from getFirstAction, which lets a subclass reuse the same extras for
        // another server call.
        RequestBean requestBean = new RequestBean(getFirstAction(), session, msgBean);
        requestData(requestBean);
    }

    protected Action getFirstAction() {
        // By default this screen requests the reverse-issue tax list.
        return Action.LIST_REVERSE_TAX;
    }

    @Override
    public void onResponseDataArrived(OutputBean resultBean) {
        List itemList ;
        // A result of any other bean type is ignored, and the list stays as it was.
        if(resultBean instanceof ResListTaxXMLBean) {
            itemList = ((ResListTaxXMLBean) resultBean).getItemList();
            makeInvoiceListData(itemList);
        }else if(resultBean instanceof ResListTradeXMLBean){
            itemList = ((ResListTradeXMLBean) resultBean).getItemList();
            makeInvoiceListData(itemList);
        }
    }


    private void makeInvoiceListData(List itemList){
        // The list is cleared first, so new results replace old ones. A null item list shows a
        // no-results alert and closes the screen when its button is pressed. An empty but non-null
        // list just shows an empty list with no alert.
        invoiceList.clear();
        if(itemList == null){
            DialogHelper.alertDialog(context, "검색 결과가 없습니다.", new DialogHelper.CallBack() {
                @Override
                public void onPressButton(DialogHelper.ALERT btnType) {
                    SearchInvoiceListActivity.this.finish();
                }
            });
        }else {
            for(Object item : itemList) {
                // Each element is cast to ListTaxItemI; an element of another type throws
                // ClassCastException here.
                invoiceList.add((ListTaxItemI)item);
            }
        }

        invoiceListAdapter.notifyDataSetChanged();
    }

    protected void setListItemValues(View convertView, ListTaxItemI taxItem) {
        setValueToTextView(convertView, R.id.inv_customer_txv, taxItem.getInvName());
        try {
            // The issue date is reparsed into the YYYYdMMdDD ADate format. If parsing throws, the
            // raw string is shown instead.
            setValueToTextView(convertView, R.id.inv_date_txv, new ADate(taxItem.getIssueDateTime(), ADate.DateFormat.YYYYdMMdDD).toString());
        } catch (Exception e) {
            e.printStackTrace();
            setValueToTextView(convertView, R.id.inv_date_txv, taxItem.getIssueDateTime());
        }

        setValueToTextView(convertView, R.id.inv_number_txv, taxItem.getInvID());

        // The charge amount is formatted by Util.getCommaAmount before display.
        String chargeAmountWithComma = Util.getCommaAmount(taxItem.getChargeAmount());
        setValueToTextView(convertView, R.id.inv_price_txv, chargeAmountWithComma);
    }

    private void setupInvoiceListView() {
        rev_invoice_lvw = (ListView) findViewById(R.id.search_invoice_lvw);
        invoiceList = CollectionUtil.newList();

        // The anonymous adapter forwards row binding to setListItemValues, so subclasses change
        // row contents by overriding that method.
        invoiceListAdapter = new ItemListAdapter<ListTaxItemI>(context, getItemLayoutId(), invoiceList) {
            @Override
            protected void setValues(View convertView, ListTaxItemI taxItem) {
                SearchInvoiceListActivity.this.setListItemValues(convertView, taxItem);
            }
        };

        rev_invoice_lvw.setAdapter(invoiceListAdapter);
        rev_invoice_lvw.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View selView, int position,
                                    long id) {
                Log.i(TAG, "selectedItemIndex=", position);

                String invoiceType = getInvoiceType();
                Intent intent;

                // BillReferenceListActivity instances open the web detail screen; every other
                // instance opens the issue summary.
                if(SearchInvoiceListActivity.this instanceof BillReferenceListActivity){
                    intent = new Intent(context, WebInvoceDetailActivity.class);
                }else {
                    intent = new Intent(context, InvoiceIssueSummaryActivity.class);
                }

                // The row position indexes invoiceList directly, which works because the adapter
                // is backed by that same list.
                goDetailPage(intent, invoiceType, position);
            }
        });
    }

    protected void goDetailPage(Intent intent, String invoiceType, int position){
        intent.putExtra("BILLREFERENCEACTIVITY", invoiceType);
        intent.putExtra("EXT_ASP_REF_ID", invoiceList.get(position).getAsp_ref_id());
        intent.putExtra("EXT_POSITION", position);

        // Request code 8 is the one onActivityResult checks before removing a row.
        startActivityForResult(intent, 8);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == UTBaseActivity.RESULT_OK && 8 == requestCode) {
            // When EXT_POSITION is missing, the -1 default means no row is removed.
            int position = data.getIntExtra("EXT_POSITION", -1);
            if (position >= 0) {
                invoiceList.remove(position);
                invoiceListAdapter.notifyDataSetChanged();
            }
        }
    }

    protected int getItemLayoutId() {
        return R.layout.search_invoice_list_item;
    }

    public String getInvoiceType() {
        // Sent to the detail screen under the BILLREFERENCEACTIVITY extra key.
        return "INVOICE_TYPE_REVERSE";
    }

    @Override
    protected int getContentViewId() {
        return R.layout.search_invoice_list;
    }
}
