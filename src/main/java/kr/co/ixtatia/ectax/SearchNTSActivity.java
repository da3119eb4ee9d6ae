/*
 * Collects criteria for a national tax service report-status search and starts
 * WebNTSDetailActivity with them as extras. The criteria are a date type, a date range that
 * defaults to one month back through today, and an optional condition chosen by radio button with
 * its text. All inputs are read when the fetch button is pressed. The radio groups are mapped to
 * int codes, the text is checked for a minimum length that depends on the condition, and
 * makeIntent and setupIntent build the Intent.
 */
package kr.co.ixtatia.ectax;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.bridelin.base.NeedLogin;
import com.bridelin.util.ADate;
import com.bridelin.util.DialogHelper;

import java.util.Calendar;

public class SearchNTSActivity extends UTBaseActivity implements NeedLogin {

    /**
     * Date-type codes, sent as EXT_DATE_TYPE.
     */
    public static final int TYPE_CREATE_DATE = 1;
    public static final int TYPE_SEND_DATE = 2;
    protected String titleText;
    /**
     * Condition codes sent as EXT_SEARCH_TYPE; they have the same values as the codes in
     * SearchInvoiceActivity.
     */
    public static final int NO_SEARCH_CONDITION = 0;
    public static final int SEARCH_CONDITION_REG_NUM = 1;
    public static final int SEARCH_CONDITION_2 = 2;
    public static final int SEARCH_CONDITION_3 = 3;

    int searchDateType;
    int searchConditionPosition;
    EditText searchConditionEdt;

    @Override
    public void onCreate2(Bundle savedInstanceState) {
        super.onCreate2(savedInstanceState);

        searchConditionEdt = (EditText) findViewById(R.id.search_condition_edt);
        TextView fromDateEdt = (TextView) findViewById(R.id.from_date_txv);
        Calendar calendar = Calendar.getInstance();
        // Calendar.add clamps the day, so on March 31 the default start date is the last day of
        // February.
        calendar.add(calendar.MONTH, -1);
        ADate fromDate = new ADate(calendar);
        fromDateEdt.setText(fromDate.toString());
        fromDateEdt.setTag(fromDate);
        TextView toDateEdt = (TextView) findViewById(R.id.to_date_txv);
        ADate toDate = new ADate();
        toDateEdt.setText(toDate.toString());
        toDateEdt.setTag(toDate);

        setTopTitle("국세청신고현황 조회");
        setupSearchCondition();
    }

    private void setupSearchCondition() {
    }

    public void onClicked(View v) {

        switch (v.getId()) {
            case R.id.from_date_btn:
                onDateSettingClicked(R.id.from_date_txv);
                return;
            case R.id.to_date_btn:
                onDateSettingClicked(R.id.to_date_txv);
                return;
            case R.id.fetch_btn:
                //Date Type Radio Group//
                RadioGroup dateTypeGroup = (RadioGroup)findViewById(R.id.date_type_grp);
                // Any state other than the creation-date button, including no button checked,
                // becomes TYPE_SEND_DATE.
                searchDateType = dateTypeGroup.getCheckedRadioButtonId() == R.id.create_date_rdo ? TYPE_CREATE_DATE:TYPE_SEND_DATE;
                //Search Condition Radio Group//
                RadioGroup searchConditionGroup = (RadioGroup)findViewById(R.id.search_condition_grp);
                int checkedSearchConditionButtonId = searchConditionGroup.getCheckedRadioButtonId();
                // An unchecked group returns -1, which falls through to NO_SEARCH_CONDITION.
                switch (checkedSearchConditionButtonId){
                    case R.id.search_cust_id_rdo:
                        searchConditionPosition = SEARCH_CONDITION_REG_NUM;
                    break;
                    case R.id.search_cust_name_rdo:
                        searchConditionPosition = SEARCH_CONDITION_2;
                    break;
                    case R.id.search_repr_rdo:
                        searchConditionPosition = SEARCH_CONDITION_3;
                    break;
                    default:
                        searchConditionPosition = NO_SEARCH_CONDITION;
                }

                String searchConditionStr = searchConditionEdt.getText().toString();
                // Entered text requires a condition. A registration number needs 3 or more
                // characters, and a company or representative name needs 2 or more. Text with no
                // condition shows an alert and stops.
                if(isNotEmpty(searchConditionStr)) {
                    // validateMinLen returns true when the input is too short
                    if (searchConditionPosition == SEARCH_CONDITION_REG_NUM) {
                        if (validateMinLen(searchConditionEdt, 3, "사업자번호는 3자리 이상입니다."))
                            return;
                    } else if (searchConditionPosition == SEARCH_CONDITION_2) {
                        if (validateMinLen(searchConditionEdt, 2, "상호명 값을 2자 이상 넣어주세요."))
                            return;
                    } else if (searchConditionPosition == SEARCH_CONDITION_3) {
                        if (validateMinLen(searchConditionEdt, 2, "대표자명 값을 2자 이상 넣어주세요."))
                            return;
                    } else {
                        DialogHelper.alertDialog(context, "검색조건을 선택해주세요.");
                        return;
                    }
                }else {
                    // With empty text and a condition chosen, the radio button is unchecked but
                    // the position stays set. For example, choosing the name button and leaving
                    // the text blank sends "2" with an empty search string.
                    if(searchConditionPosition != NO_SEARCH_CONDITION) {
                        // The position is non-zero only when one of the three known ids matched,
                        // so checkedSearchConditionButtonId is a real button id here.
                        RadioButton checkRadio = (RadioButton) findViewById(checkedSearchConditionButtonId);
                        checkRadio.setChecked(false);
                    }
                }

                Intent intent = makeIntent();
                setupIntent(intent);
                startActivity(intent);
                break;
            default:
                break;
        }
    }



    /**
     * Subclasses override this to send the same extras to another screen.
     */
    protected Intent makeIntent() {
        return new Intent(this, WebNTSDetailActivity.class);
    }

    protected Intent setupIntent(Intent intent) {
        intent.putExtra("TITLE_TEXT", titleText);
        // Codes are sent as decimal strings, such as "1" for the creation-date type.
        intent.putExtra("EXT_DATE_TYPE", searchDateType + "");
        intent.putExtra("EXT_SEARCH_TYPE", searchConditionPosition + "");
        intent.putExtra("EXT_SEARCH_STRING", searchConditionEdt.getText().toString());
        intent.putExtra("EXT_FROM_DATE", getStrFromTextView(R.id.from_date_txv));
        intent.putExtra("EXT_TO_DATE", getStrFromTextView(R.id.to_date_txv));
        return intent;
    }

    @Override
    protected int getContentViewId() {
        return R.layout.search_nts;
    }

}
