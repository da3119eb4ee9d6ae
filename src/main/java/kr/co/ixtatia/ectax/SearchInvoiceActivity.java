/*
 * Collects the search criteria for a tax-invoice search and starts SearchInvoiceListActivity with
 * them as Intent extras. The criteria are a date range that defaults to one month ago through
 * today, an optional customer name, and a condition picked from a spinner along with its text. The
 * TITLE_TEXT extra sets the screen title, chooses which string array fills the spinner, and is
 * passed on unchanged. The spinner listener keeps searchConditionPosition current. onClicked
 * checks the condition text against that position, then builds the Intent through makeIntent and
 * setupIntent, which subclasses can override.
 */
package kr.co.ixtatia.ectax;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.bridelin.base.NeedLogin;
import com.bridelin.util.ADate;

import java.util.Calendar;

public class SearchInvoiceActivity extends UTBaseActivity implements NeedLogin {

    protected String titleText;
    /**
     * These codes equal the spinner positions, so a selected position is used directly as a
     * condition code; position 0 means no condition.
     */
    public static final int NO_SEARCH_CONDITION = 0;
    public static final int SEARCH_CONDITION_REG_NUM = 1;
    public static final int SEARCH_CONDITION_2 = 2;
    public static final int SEARCH_CONDITION_3 = 3;
    String[] searchConditionArray;
    /**
     * This starts at 0 (NO_SEARCH_CONDITION) and is updated only by the spinner listener. It is
     * sent as EXT_SEARCH_TYPE.
     */
    int searchConditionPosition;
    EditText searchConditionEdt;
    EditText custNameEdt;

    /**
     * These titles arrive in the TITLE_TEXT extra; only REVERSE_ISSUE_SEARCH changes behaviour
     * here, by picking the spinner array.
     */
    public static final String BUY_INVOICE_SEARCH = "매입 세금계산서 조회";
    public static final String SELL_INVOICE_SEARCH = "매출 세금계산서 조회";
    public static final String REVERSE_ISSUE_SEARCH = "역발행 조회";
    public static final String SELL_INVOICE_SEARCH_S = "매출 거래명세서 조회";
    public static final String BUY_INVOICE_SEARCH_S = "매입 거래명세서 조회";

    Spinner search_condition_spn;


    @Override
    public void onCreate2(Bundle savedInstanceState) {
        super.onCreate2(savedInstanceState);

        Intent intent = getIntent();
        titleText = intent.getStringExtra("TITLE_TEXT");

        searchConditionEdt = (EditText) findViewById(R.id.search_condition_edt);
        custNameEdt = (EditText) findViewById(R.id.cust_name_edt);

        TextView fromDateEdt = (TextView) findViewById(R.id.from_date_txv);
        Calendar calendar = Calendar.getInstance();
        // Calendar.add clamps the day of the month, so on March 31 the default start date becomes
        // the last day of February.
        calendar.add(calendar.MONTH, -1);
        ADate fromDate = new ADate(calendar);
        fromDateEdt.setText(fromDate.toString());
        // The ADate object is kept as the view's tag alongside its displayed text.
        fromDateEdt.setTag(fromDate);

        TextView toDateEdt = (TextView) findViewById(R.id.to_date_txv);
        ADate toDate = new ADate();
        toDateEdt.setText(toDate.toString());
        toDateEdt.setTag(toDate);

        setTopTitle(titleText);
        setupSearchCondition();
    }

    private void setupSearchCondition() {
        search_condition_spn = (Spinner) findViewById(R.id.search_condition_spn);
        int arrayId;
        // Only the reverse-issue title uses searchConditionArray; every other title, including a
        // missing one, gets searchConditionArray2.
        if(REVERSE_ISSUE_SEARCH.equals(titleText)){
            arrayId = R.array.searchConditionArray;
        }else {
            arrayId = R.array.searchConditionArray2;
        }

        searchConditionArray = getResources().getStringArray(arrayId);

        ArrayAdapter<String> adapterSpt = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, searchConditionArray);

        adapterSpt.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        search_condition_spn.setAdapter(adapterSpt);
        search_condition_spn.setSelection(0);
        search_condition_spn.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Positions 1 to 3 enable the text field. Any other position, including 0, clears
                // and disables it, so no leftover text is sent in EXT_SEARCH_STRING.
                searchConditionPosition = position;
                switch (searchConditionPosition) {
                    case SEARCH_CONDITION_REG_NUM:
                    case SEARCH_CONDITION_2:
                    case SEARCH_CONDITION_3:
                        searchConditionEdt.setEnabled(true);
                        searchConditionEdt.requestFocus();
                        break;
                    default:
                        searchConditionEdt.setText("");
                        searchConditionEdt.setEnabled(false);
                        custNameEdt.requestFocus();
                        break;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /**
     * Routes clicks by view id. The two date buttons hand their matching text view to
     * onDateSettingClicked and return without searching.
     */
    public void onClicked(View v) {

        switch (v.getId()) {
            case R.id.from_date_btn:
                onDateSettingClicked(R.id.from_date_txv);
                return;
            case R.id.to_date_btn:
                onDateSettingClicked(R.id.to_date_txv);
                return;
            case R.id.fetch_btn:
                // validators return true when the input is invalid
                if(searchConditionPosition== SEARCH_CONDITION_REG_NUM){
                   // A registration-number search needs at least 3 characters; positions 2 and 3
                   // only need a non-empty field.
                   if(validateMinLen(searchConditionEdt, 3, "사업자번호는 3자리 이상입니다."))
                       return;
                }else if(searchConditionPosition == SEARCH_CONDITION_2 || searchConditionPosition == SEARCH_CONDITION_3){
                    if(validateEmpty(searchConditionEdt, "공급가액 값을 조회조건에 넣어주세요."))
                        return ;
                }

                // The Intent is built only after validation passes; a failed check has already
                // returned.
                Intent intent = makeIntent();
                setupIntent(intent);
                startActivity(intent);
                break;
            default:
                break;
        }
    }



    /**
     * Subclasses override this to send the same extras to a different list screen.
     */
    protected Intent makeIntent() {
        return new Intent(this, SearchInvoiceListActivity.class);
    }

    protected Intent setupIntent(Intent intent) {
        intent.putExtra("TITLE_TEXT", titleText);
        // The position is sent as a decimal string. With no condition, the extras are "0" and an
        // empty search string.
        intent.putExtra("EXT_SEARCH_TYPE", searchConditionPosition + "");
        intent.putExtra("EXT_SEARCH_STRING", searchConditionEdt.getText().toString());
        intent.putExtra("EXT_CO_NAME", custNameEdt.getText().toString());
        // Both dates are read back from the text views, so a date picked through
        // onDateSettingClicked replaces the default.
        intent.putExtra("EXT_FROM_DATE", getStrFromTextView(R.id.from_date_txv));
        intent.putExtra("EXT_TO_DATE", getStrFromTextView(R.id.to_date_txv));
        return intent;
    }

    @Override
    protected int getContentViewId() {
        return R.layout.search_invoice;
    }

}
