/*
 * Abstract base screen for the app's activities. It sets the layout a subclass names, builds the
 * shared options menu, and filters every server reply before subclasses see it. A reply that
 * arrives as a ResponseXMLBean is treated as an error and shown in a dialog; NEED_UPGRADE
 * additionally ends the app and SESSION_TIMEOUT logs the user out. Any other OutputBean is passed
 * on to onResponseDataArrived. It also holds intent extra keys, request and process codes shared
 * across screens, and helpers for reading and writing TextViews, validating input, picking dates
 * and sending tax invoice process requests.
 */
package kr.co.ixtatia.ectax;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.bramevik.ui.app.sign.AHFWDCE002;
import com.bridelin.base.BaseNetActivity;
import com.bridelin.base.InputBean;
import com.bridelin.base.OutputBean;
import com.bridelin.util.ADate;
import com.bridelin.util.DialogHelper;
import com.bridelin.util.UIUtil;
import com.bridelin.util.Util;

import java.util.List;

import kr.co.ixtatia.taxinv.xmlbeans.Action;
import kr.co.ixtatia.taxinv.xmlbeans.ReqMessageBean;
import kr.co.ixtatia.taxinv.xmlbeans.RequestBean;
import kr.co.ixtatia.taxinv.xmlbeans.ResponseXMLBean;

public abstract class UTBaseActivity extends BaseNetActivity {

    /**
     * Intent extra keys shared between screens; some stored strings differ from the constant name
     * (EXT_INVOICE_TYPE is stored as BILLREFERENCEACTIVITY, EXT_PASSWORD as PASSWORD), so match on
     * the constant, not on the text.
     */
    public static final String EXT_TITLE_TEXT = "TITLE_TEXT";
    public static final String EXT_DATE_TYPE = "EXT_DATE_TYPE";
    public static final String EXT_ASP_REF_ID = "EXT_ASP_REF_ID";
    public static final String EXT_CUST_ID = "EXT_CUST_ID";
    public static final String EXT_FROM_DATE = "EXT_FROM_DATE";
    public static final String EXT_TO_DATE = "EXT_TO_DATE";
    public static final String EXT_POSITION = "EXT_POSITION";
    public static final String EXT_STAT_PROCESS = "EXT_STAT_PROCESS";
    public static final String EXT_CO_NAME = "EXT_CO_NAME";
    public static final String EXT_BBS_URL = "EXT_BBS_URL";
    public static final String EXT_CS_URL = "EXT_CS_URL";
    public static final String EXT_PASSWORD = "PASSWORD";
    public static final String EXT_STAT_ESERO = "EXT_STAT_ESERO";
    public static final String EXT_FROM_ACTIVITY = "EXT_FROM_ACTIVITY";
    public static final String EXT_SEARCH_STRING = "EXT_SEARCH_STRING";
    public static final String EXT_SEARCH_TYPE = "EXT_SEARCH_TYPE";
    public static final String EXT_INVOICE_TYPE = "BILLREFERENCEACTIVITY";
    public static final String EXT_SVR_MSG = "EXT_SVR_MSG";
    public static final String EXT_ITEM_ID = "EXT_ITEM_ID";
    /**
     * Values for the invoice type extra, separating buy, sell and reverse lists, with an _S
     * variant for buy and sell.
     */
    public static final String INVOICE_TYPE_BUY = "INVOICE_TYPE_BUY";
    public static final String INVOICE_TYPE_BUY_S = "INVOICE_TYPE_BUY_S";
    public static final String INVOICE_TYPE_SELL = "INVOICE_TYPE_SELL";
    public static final String INVOICE_TYPE_SELL_S = "INVOICE_TYPE_SELL_S";
    public static final String INVOICE_TYPE_REVERSE = "INVOICE_TYPE_REVERSE";


    /**
     * Issue kind codes are kept as strings, not ints.
     */
    public static final String ISSUE_KIND_REVERSE = "0";
    public static final String ISSUE_KIND_NORMAL = "1";

    /**
     * Sentinel for no selected list position; list positions start at 0, so -1 never collides with
     * a real one.
     */
    public static final int NO_ITEM_SELECTED = -1;

    /**
     * Result code strings for server replies; NEED_UPGRADE and SESSION_TIMEOUT are compared
     * against the rescode in onResponseDataArrived$.
     */
    public static final String RES_OK = "0";
    public static final String RES_OK_WITH_MSG = "1";
    static final String NEED_UPGRADE = "99999";
    static final String SESSION_TIMEOUT = "41218";

    /**
     * Integer request codes, kept distinct (3 to 9) so a screen can tell returning results apart.
     */
    public static final int REQ_CUST_DETAIL = 3;
    public static final int REQ_CUST_DETAIL_FOR_CONTACT = 4;
    public static final int REQ_CUST_DETAIL_TO_ADD = 5;
    public static final int REQ_ITEM_DETAIL = 6;
    public static final int REQ_FOR_CERT = 7;
    public static final int REQ_REV_INV_DETAIL = 8;
    public static final int REQ_ITEM_DETAIL_TO_ADD = 9;

    /**
     * Process codes sent as the PROCESS field by requestProcessTaxInvoice; only
     * PROCESS_EMAIL_RESEND and PROCESS_DECLINE also send a VALUE.
     */
    public static final int PROCESS_EMAIL_RESEND = 0;
    public static final int PROCESS_NTS_REPORT = 1;
    public static final int PROCESS_DECLINE = 2;
    public static final int PROCESS_ACCEPT = 3;

    @Override
    protected void onCreate2(Bundle savedInstanceState) {
        // The parent setup runs first, then the subclass layout is applied, so subclass
        // findViewById calls only work after this returns.
        super.onCreate2(savedInstanceState);
        setContentView(getContentViewId());
    }

    /**
     * Final so subclasses cannot change how the layout is applied; they choose it through
     * getContentViewId instead.
     */
    public final void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
    }

    protected abstract int getContentViewId();

    protected void setTopTitle(String topTitle) {
        // Requires the layout to contain a TextView with id topTitle; if it does not, findViewById
        // returns null and setText throws.
        TextView topTitleView = (TextView) findViewById(R.id.topTitle);
        topTitleView.setText(topTitle);
    }

    public Class getLoginActivityClass() {
        return LoginActivity.class;
    }



    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.main_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The parent's return value is ignored: this method returns true for every item, including
        // ids the switch does not handle.
        super.onOptionsItemSelected(item);
        switch (item.getItemId()) {
            case R.id.menu_login:
                UIUtil.startActivityClearSingleTop(this, LoginActivity.class);
                break;
            case R.id.menu_callcenter:
                UIUtil.startActivityClearSingleTop(this, CallCenterActivity.class);
                break;
            case R.id.menu_auth:
                // Unlike the other entries, AHFWDCE002 is started with a plain Intent rather than
                // through UIUtil.startActivityClearSingleTop.
                Intent intent = new Intent(this, AHFWDCE002.class);
                startActivity(intent);
                break;
            case R.id.menu_notice:
                UIUtil.startActivityClearSingleTop(this, NoticeActivity.class);
                break;
            case R.id.menu_quickmenu:
                UIUtil.startActivityClearSingleTop(this, MainActivity.class);
                break;
        }
        return true;
    }




    /**
     * Throws if the id is not in the layout (null) or the view is not an EditText
     * (ClassCastException).
     */
    String getInputString(int editTextId) {
        EditText et = (EditText) findViewById(editTextId);
        return et.getText().toString();
    }


    @Override
    public void requestData(InputBean iBean) {
        super.requestData(iBean);
    }


    @Override
    public final void onResponseDataArrived$(final OutputBean resultBean) {
        boolean isNetworkStateOk = true;
        if(resultBean instanceof ResponseXMLBean) {
            isNetworkStateOk = false;
            final ResponseXMLBean errorBean = (ResponseXMLBean)resultBean;
            final String errorMessage = "RESCODE:" + errorBean.getRescode() + " " + errorBean.getData();
            final String errorCode = errorBean.getRescode();
            // Calling equals on the constant keeps a null rescode from throwing.
            if(NEED_UPGRADE.equals(errorCode)){
                DialogHelper.alertDialog(context,"최신버전이 아닙니다. 업그레이드 후 사용하세요", new DialogHelper.CallBack() {
                    public void onPressButton(DialogHelper.ALERT btnType) {
                        getApp().finishApp();
                    }
                });
            }
            else {
                if (SESSION_TIMEOUT.equals(errorCode)) {
                    // Logout runs before the alert appears, so the session is already cleared
                    // while the user reads the message.
                    getApp().getLoginInfo().logout();
                }
                DialogHelper.alertDialog(context,errorMessage);
            }
        }

        // Only non-error replies reach subclasses.
        if(isNetworkStateOk) {
            onResponseDataArrived(resultBean);
        }

    }

    /**
     * Does nothing by default; subclasses override it to handle successful replies.
     */
    public void onResponseDataArrived(final OutputBean oBean) {
    }

    @Override
    protected UniTaxApp getApp() {
        // The cast holds only while the running application object is a UniTaxApp.
        return (UniTaxApp) super.getApp();
    }


    /**
     * Opens a date picker seeded from the ADate stored as the TextView's tag, or from a new ADate
     * when the text is empty. When the text is not empty the tag must hold an ADate, as set by an
     * earlier pick below; otherwise the cast fails or the date is null.
     */
    public void onDateSettingClicked(int tvID) {
        final TextView tv = (TextView) findViewById(tvID);

        ADate date;
        if (Util.isEmpty(tv.getText().toString())) {
            date = new ADate();
        } else {
            date = (ADate) tv.getTag();
        }
        new DatePickerDialog(this,
                new DatePickerDialog.OnDateSetListener() {
                    public void onDateSet(DatePicker view, int year, int month, int day) {
                        ADate date = new ADate(year, month, day);
                        // Storing the ADate as the tag lets the next open of the picker start from
                        // the chosen date.
                        tv.setTag(date);
                        tv.setText(date.toString());
                    }
                }, date.getYear(), date.getMonth(), date.getDay()).show();
    }




    /**
     * Long overloads convert by string concatenation, so 1500 becomes "1500" with no grouping.
     */
    public TextView setValueToTextView(int id, long value){
        return setValueToTextView(id, value+"");
    }
    public TextView setValueToTextView(int id, String value){
        TextView textTv = (TextView)findViewById(id);
        textTv.setText(value);
        return textTv;
    }

    /**
     * Overloads taking rootView search inside that view, for rows or dialogs outside the activity
     * layout.
     */
    public TextView setValueToTextView(View rootView, int id, long value){
        return setValueToTextView(rootView, id, value+"");
    }
    public TextView setValueToTextView(View rootView, int id, String value){
        TextView textTv = (TextView)rootView.findViewById(id);
        textTv.setText(value);
        return textTv;
    }


    public String getStrFromTextView(int id){
        TextView tv = (TextView)findViewById(id);
        return tv.getText().toString();
    }


    public int getIntFromTextView(int id){
        TextView tv = (TextView)findViewById(id);
        return getIntFromTextView(tv);
    }


    public long getLongFromTextView(int id){
        TextView tv = (TextView)findViewById(id);
        return getLongFromTextView(tv);
    }


    public String getStrFromTextView(View rootView, int id){
        TextView tv = (TextView)rootView.findViewById(id);
        return tv.getText().toString();
    }

    /**
     * Any parse failure (empty text, letters, "1,000", or out of int range) prints the stack trace
     * and returns 0, so a result of 0 cannot tell bad input from a real zero.
     */
    public int getIntFromTextView(TextView tv){
        int ret = 0;
        try {
            ret = Integer.parseInt(tv.getText().toString());
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Same fallback as the int version: unparsable text yields 0.
     */
    public long getLongFromTextView(TextView tv){
        long ret = 0;
        try {
            ret = Long.parseLong(tv.getText().toString());
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return ret;
    }







    protected boolean isEmpty(String val){
        return Util.isEmpty(val);
    }

    protected boolean isNotEmpty(String val){
        return Util.isNotEmpty(val);
    }

    /**
     * Returns true when validation failed, i.e. the text is empty, so callers stop on true. The
     * result is returned at once, not after the dialog closes; pressing its button moves focus
     * back to the field.
     */
    protected boolean validateEmpty(final TextView textView, String msg){
        boolean failed = true;
        String val = textView.getText().toString();
        if(Util.isEmpty(val)){
            DialogHelper.alertDialog(context, msg, new  DialogHelper.CallBack() {
                @Override
                public void onPressButton(DialogHelper.ALERT btnType) {
                    textView.requestFocus();
                }
            });
        }else{
            failed = false;
        }
        return failed;
    }

    /**
     * Same true-means-failed convention, but shows a short toast and leaves focus unchanged.
     */
    protected boolean validateEmptyWithToast(final TextView textView, String msg){
        boolean failed = true;
        String val = textView.getText().toString();
        if(Util.isEmpty(val)){
            Toast.makeText(context,msg , Toast.LENGTH_SHORT).show();
        }else{
            failed = false;
        }

        return failed;
    }

    /**
     * Fails for a null list as well as an empty one.
     */
    protected boolean validateEmpty(List list, String msg){
        boolean failed = true;

        if(list != null && !list.isEmpty()){
            failed = false;
        }else{
            DialogHelper.alertDialog(context,msg);
        }
        return failed;
    }

    /**
     * Fails when the text is empty or shorter than minLen, counted in chars without trimming; with
     * minLen 10, "12345" (5 chars) fails.
     */
    protected boolean validateMinLen(final TextView textView, int minLen, String msg){
        boolean failed = true;
        String val = textView.getText().toString();
        if(Util.isEmpty(val) || val.length() < minLen){
            DialogHelper.alertDialog(context, msg );
        }else{
            failed = false;
        }

        return failed;
    }




    /**
     * The value argument is ignored for process codes other than email resend and decline.
     */
    protected void requestProcessTaxInvoice(int processCode, String aspRefId, String value){
        ReqMessageBean msgBean = new ReqMessageBean();
        msgBean.put("ASP_REF_ID", aspRefId);
        msgBean.put("PROCESS", processCode+"");
        if(PROCESS_EMAIL_RESEND==processCode || PROCESS_DECLINE==processCode) {
            msgBean.put("VALUE", value);
        }

        // The session is read from the login info at call time; the reply returns through
        // onResponseDataArrived$.
        String session = getApp().getLoginInfo().getSession();
        RequestBean requestBean = new RequestBean(Action.PROCESS_TAXINVOICE, session, msgBean);
        requestData(requestBean);
    }

    /**
     * Formats with two decimals and drops a trailing ".00": 1234.5 gives "1234.50", and 1234.0
     * gives "1234".
     */
    protected String getStrFormatDigit2Val(double invAmount){
        String invAmountStr = String.format("%.2f", invAmount);
        if(invAmountStr.endsWith(".00")){
            invAmountStr = invAmountStr.substring(0, invAmountStr.length()-3);
        }
        return invAmountStr;
    }

}
