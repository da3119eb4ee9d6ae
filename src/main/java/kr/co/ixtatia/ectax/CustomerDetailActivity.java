/*
 * Shows and edits one customer record together with its contacts. onCreate2 loads the customer
 * named by the EXT_CUST_ID extra from DBManager, or starts an empty one when the extra is empty,
 * and inflates one row into showDetailView for each entry of the customer's map. Plain fields are
 * edited inline. Contact rows open a managed dialog that works on the copy in tempContact and then
 * either updates selectedContact or adds a new contact. Save copies every plain row's edit text
 * into the customer map and passes it to saveCustomer, and delete removes the customer after
 * confirmation; both finish with RESULT_OK.
 */
package kr.co.ixtatia.ectax;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputFilter;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bridelin.base.NeedLogin;
import com.bridelin.util.AnUtil;
import com.bridelin.util.CollectionUtil;
import com.bridelin.util.DialogHelper;
import com.bridelin.util.Log;
import com.bridelin.util.Util;

import java.util.Map;
import java.util.Set;

import kr.co.ixtatia.taxinv.bean.Contact;
import kr.co.ixtatia.taxinv.bean.Customer;
import kr.co.ixtatia.taxinv.db.DBManager;
import kr.co.ixtatia.taxinv.tool.UTUtil;

public class CustomerDetailActivity extends UTBaseActivity implements NeedLogin {

    public static final int ID_NAME_TEXT = 1;

    public static final int ID_CUST_ID = 2;

    public static final int ID_TAX_REG_ID = 3;

    public static final int ID_PERSON = 4;

    public static final int ID_ADDRESS = 5;

    public static final int ID_TYPE_CODE = 6;

    public static final int ID_CLASS_CODE = 7;

    DBManager dbManager;

    /**
     * The rows, the contact dialogs and save all read and change this one instance.
     */
    Customer customer;

    /**
     * Contact whose row was tapped last; the OK and delete buttons of the modify dialog act on it.
     */
    Contact selectedContact;

    /**
     * Scratch copy that onPrepareDialog loads into the dialog. It lets typed values survive a
     * re-shown dialog and keeps edits away from selectedContact until OK passes validation.
     */
    Contact tempContact;

    /**
     * Row views keyed by field name, holding only fields that have a length limit.
     * getFieldEditText looks rows up here, so each field checked on save needs an entry in
     * Customer.LIMIT_LEN_MAP.
     */
    Map<String, View> custFieldMap = CollectionUtil.newMap();

    @Override
    protected int getContentViewId() {
        return R.layout.customer_detail;
    }

    @Override
    public void onCreate2(Bundle savedInstanceState) {
        super.onCreate2(savedInstanceState);
        setTopTitle("거래처 관리");
        dbManager = getApp().getDbManager();
        // Must be looked up before setupDetailView runs, because that method adds the rows to it.
        showDetailView = (LinearLayout) findViewById(R.id.showListView);
        String selectedCustId = getIntent().getStringExtra("EXT_CUST_ID");
        setupDetailView(selectedCustId);
    }

    LinearLayout showDetailView;

    private void setupDetailView(String custId) {
        customer = getCustomer(custId);
        // A new customer has nothing to delete, so the delete button stops taking clicks.
        if (Util.isEmpty(custId)) {
            findViewById(R.id.del_cust_btn).setClickable(false);
        }
        Map<String, Object> customerMap = customer.getMap();
        Set<String> keySet = customerMap.keySet();
        for (String key : keySet) {
            View v = getItemView(key, customerMap.get(key));
            // For a new customer, every row built here opens already in edit mode.
            if (isEmpty(custId)) {
                v.findViewById(R.id.column_content_txv).setVisibility(View.GONE);
                EditText edt = (EditText) v.findViewById(R.id.column_content_edt);
                edt.setVisibility(View.VISIBLE);
            }
            showDetailView.addView(v);
        }
    }

    private View getItemView(String key, Object value) {
        // Inflated without a parent; the caller adds it to showDetailView.
        View fieldView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                R.layout.customer_detail_item, null);
        setValueToTextView(fieldView, R.id.column_name_txv, key);
        // Both views get the same text, so a row the user never opened still saves its loaded
        // value. A null value shows as the text "null".
        setValueToTextView(fieldView, R.id.column_content_txv, "" + value);
        setValueToTextView(fieldView, R.id.column_content_edt, "" + value);
        EditText contentEdt = ((EditText) fieldView.findViewById(R.id.column_content_edt));
        contentEdt.setSingleLine();
        Integer maxLength = Customer.LIMIT_LEN_MAP.get(key);
        if (maxLength != null) {
            contentEdt.setFilters(new InputFilter[] { new InputFilter.LengthFilter(maxLength) });
            // Added to the map only when a limit exists.
            custFieldMap.put(key, fieldView);
        }
        // Both ID-number fields get a numeric keyboard.
        if ("사업자(주민)번호".equals(key) || "종사업장번호".equals(key)) {
            contentEdt.setInputType(InputType.TYPE_CLASS_NUMBER);
        }
        // The tag marks the row as a contact for onItemClicked and links the row back to its
        // Contact.
        if (value instanceof Contact) {
            fieldView.setTag(value);
        }
        return fieldView;
    }

    private Customer getCustomer(String custId) {
        Customer customer;
        if (!Util.isEmpty(custId)) {
            Cursor custCursor = dbManager.getACustomer(custId);
            // Expects the id to match a row; only the first row is read.
            custCursor.moveToNext();
            customer = UTUtil.toCustomer(custCursor);
            custCursor.close();

            Cursor contactCursor = dbManager.getContactList(custId, null);
            // Each contact row for this customer is appended in cursor order.
            while (contactCursor.moveToNext()) {
                Contact contact = UTUtil.toContact(contactCursor);
                customer.addContact(contact);
            }
            contactCursor.close();
            Log.i(TAG, "@ customer=", customer);
        } else {
            customer = new Customer();
        }
        return customer;
    }

    public void onItemClicked(View v) {
        Object obj = v.getTag();
        if (obj instanceof Contact) {
            selectedContact = (Contact) obj;
            // The row is stored on the contact so the dialog can later refresh or remove it.
            selectedContact.setContactView(v);
            // Copying the four fields means that cancelling, or failing validation, leaves
            // selectedContact unchanged.
            tempContact = new Contact();
            tempContact.setDeptName(selectedContact.getDeptName());
            tempContact.setEmpName(selectedContact.getEmpName());
            tempContact.setTelNum(selectedContact.getTelNum());
            tempContact.setEmail(selectedContact.getEmail());
            showDialog(ID_CONTACT_MOD);
        } else {
            // A plain field row switches from text view to edit view and raises the keyboard with
            // the cursor at the end.
            v.findViewById(R.id.column_content_txv).setVisibility(View.GONE);
            EditText edt = (EditText) v.findViewById(R.id.column_content_edt);
            edt.setVisibility(View.VISIBLE);
            edt.requestFocus();
            edt.setSelection(edt.length());
            AnUtil.showKeyboard(this, edt);
        }
    }

    public void onDeleteClicked(View v) {
        DialogHelper.alertDialog(context,
                "거래처 삭제",
                "해당 거래처 및 담당자 정보가 삭제됩니다.\n정말로 삭제하시겠습니까?",
                DialogHelper.ALERT.OK_AND_CANCEL,
                new DialogHelper.CallBack() {
                    @Override
                    public void onPressButton(DialogHelper.ALERT btnType) {
                        // Only OK deletes; cancel leaves the screen open. The caller gets
                        // RESULT_OK for both delete and save.
                        if (btnType == DialogHelper.ALERT.OK) {
                            dbManager.deleteCustomer(customer.get_id());
                            setResult(RESULT_OK);
                            finish();
                        }
                    }
                });
    }

    public void onSaveClicked(View v) {
        // validateEmpty returns true for an empty field. Because || stops at the first empty one,
        // each tap shows at most one message, in this order.
        if (validateEmpty(getFieldEditText("회사명"), "회사명을 입력해주세요.")
                || validateEmpty(getFieldEditText("사업자(주민)번호"), "사업자번호를 입력해주세요.")
                || validateEmpty(getFieldEditText("대표자명"), "대표자명을 입력해주세요.")
                || validateEmpty(getFieldEditText("주소"), "주소를 입력해주세요.")
                || validateEmpty(getFieldEditText("업태"), "업태를 입력해주세요.")
                || validateEmpty(getFieldEditText("종목"), "업종을 입력해주세요."))
        {
            // 빈값 검사에서 빠져나가지 못한 경우
            return;
        } else {
            LinearLayout showListView = (LinearLayout) findViewById(R.id.showListView);
            int itemCount = showListView.getChildCount();
            Map<String, Object> customerMap = customer.getMap();
            for (int i = 0; i < itemCount; i++) {
                View itemView = showListView.getChildAt(i);
                String itemName = getStrFromTextView(itemView, R.id.column_name_txv);
                // Contact rows carry the "담당자 " prefix, as the rows added here do, and are skipped
                // because their data already lives in the customer's Contact objects.
                if (!itemName.startsWith("담당자 ")) {
                    // Reads the edit view rather than the text view, since inline edits go there.
                    String itemValue = getStrFromTextView(itemView, R.id.column_content_edt);
                    customerMap.put(itemName, itemValue);
                }
            }
            // If saving fails, the screen stays open with the edits kept so the user can try
            // again.
            try {
                dbManager.saveCustomer(customer);
            } catch (RuntimeException e) {
                DialogHelper.alertDialog(context, "저장중 문제가 발생했습니다.");
                return;
            }
            setResult(RESULT_OK);
            finish();
        }
    }

    private TextView getFieldEditText(String disNameText) {
        View view = custFieldMap.get(disNameText);
        EditText editText = ((EditText) view.findViewById(R.id.column_content_edt));
        return editText;
    }

    // ////////////////////////////////// 담당자

    public void onAddContactClicked(View v) {
        // A fresh blank copy, so the add dialog opens empty even after an earlier modify.
        tempContact = new Contact();
        showDialog(ID_CONTACT_ADD);
    }

    private static final int ID_CONTACT_ADD = 0;

    private static final int ID_CONTACT_MOD = 1;

    /**
     * Id given to the inflated dialog body so onPrepareDialog can find it inside the dialog.
     */
    private static final int ID_CONTACT_VIEW = 999999;

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        // Runs before every show of a managed dialog and refills it from tempContact;
        // onCreateDialog runs only once per id.
        View view = dialog.findViewById(ID_CONTACT_VIEW);
        setValueToTextView(view, R.id.contact_dept_edt, tempContact.getDeptName());
        setValueToTextView(view, R.id.contact_name_edt, tempContact.getEmpName());
        setValueToTextView(view, R.id.contact_tel_edt, tempContact.getTelNum());
        setValueToTextView(view, R.id.contact_email_edt, tempContact.getEmail());
        super.onPrepareDialog(id, dialog);
    }

    @Override
    protected Dialog onCreateDialog(final int id) {
        LayoutInflater factory = LayoutInflater.from(this);
        final View textEntryView = factory.inflate(R.layout.alert_dialog_contact_info, null);
        textEntryView.setId(ID_CONTACT_VIEW);
        // The listeners capture the final id, so the add (0) and modify (1) dialogs are separate
        // instances, each with its own behaviour.
        return new AlertDialog.Builder(this)
                .setTitle("담당자 정보").setView(textEntryView)
                .setPositiveButton("확인", new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // 빈값 검사
                        EditText contactDeptEdt = (EditText) textEntryView.findViewById(R.id.contact_dept_edt);
                        EditText contactNameEdt = (EditText) textEntryView.findViewById(R.id.contact_name_edt);
                        EditText contactTelEdt = (EditText) textEntryView.findViewById(R.id.contact_tel_edt);
                        EditText contactEmailEdt = (EditText) textEntryView.findViewById(R.id.contact_email_edt);
                        // Fields are checked in order, and the first empty one reopens the dialog
                        // through promptInput.
                        if (validateEmptyWithToast(contactDeptEdt, "담당자부서를 입력해주세요.")) {
                            promptInput(id);
                        } else if (validateEmptyWithToast(contactNameEdt, "담당자명을 입력해주세요.")) {
                            promptInput(id);
                        } else if (validateEmptyWithToast(contactTelEdt, "담당자전화번호를 입력해주세요.")) {
                            promptInput(id);
                        } else if (validateEmptyWithToast(contactEmailEdt, "담당자이메일을 입력해주세요.")) {
                            promptInput(id);
                        } else {
                            String emailAddress = contactEmailEdt.getText().toString();
                            // A non-empty address that Util.isEmail rejects reopens the dialog the
                            // same way.
                            if (!Util.isEmail(emailAddress)) {
                                Toast.makeText(context, "담당자이메일의 형식이 잘못됐습니다.", Toast.LENGTH_SHORT).show();
                                promptInput(id);
                            } else {
                                if (id == ID_CONTACT_MOD) {
                                    selectedContact.setDeptName(getStrFromTextView(textEntryView, R.id.contact_dept_edt));
                                    selectedContact.setEmpName(getStrFromTextView(textEntryView, R.id.contact_name_edt));
                                    selectedContact.setTelNum(getStrFromTextView(textEntryView, R.id.contact_tel_edt));
                                    selectedContact.setEmail(getStrFromTextView(textEntryView, R.id.contact_email_edt));
                                    // After the in-place change, the row text is rebuilt from the
                                    // contact's string form.
                                    setValueToTextView(selectedContact.getContactView(), R.id.column_content_txv, "" + selectedContact);
                                } else {
                                    Contact newContact = new Contact();
                                    newContact.setDeptName(getStrFromTextView(textEntryView, R.id.contact_dept_edt));
                                    newContact.setEmpName(getStrFromTextView(textEntryView, R.id.contact_name_edt));
                                    newContact.setTelNum(getStrFromTextView(textEntryView, R.id.contact_tel_edt));
                                    newContact.setEmail(getStrFromTextView(textEntryView, R.id.contact_email_edt));
                                    newContact.setCust_id(customer.get_id());
                                    // addContact returns the number used in the row label, so 3
                                    // gives "담당자 3", which onSaveClicked later skips by its
                                    // prefix.
                                    int order = customer.addContact(newContact);
                                    View itemView = getItemView("담당자 " + order, newContact);
                                    showDetailView.addView(itemView);
                                }
                            }
                        }
                    }

                    // The button click closes the dialog, so the current entries go into
                    // tempContact and the dialog is shown again 100 ms later; onPrepareDialog then
                    // puts them back.
                    private void promptInput(final int id) {
                        tempContact.setDeptName(getStrFromTextView(textEntryView, R.id.contact_dept_edt));
                        tempContact.setEmpName(getStrFromTextView(textEntryView, R.id.contact_name_edt));
                        tempContact.setTelNum(getStrFromTextView(textEntryView, R.id.contact_tel_edt));
                        tempContact.setEmail(getStrFromTextView(textEntryView, R.id.contact_email_edt));
                        (new Handler()).postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                showDialog(id);
                            }
                        }, 100L);
                    }
                })
                .setNeutralButton("삭제", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // Delete acts only in the modify dialog; in the add dialog it just
                                // closes.
                                if (id == ID_CONTACT_MOD) {
                                    showDetailView.removeView(selectedContact.getContactView());
                                    // A contact with a stored id stays in the customer, flagged
                                    // for deletion; one without an id is simply dropped from it.
                                    if (Util.isNotEmpty(selectedContact.get_id())) {
                                        selectedContact.setDeleteFlag(true);
                                    } else {
                                        customer.removeContact(selectedContact);
                                    }
                                }
                            }
                        })
                .setNegativeButton("취소", new DialogInterface.OnClickListener() {
                    // Cancel discards the edits, which never left the dialog and tempContact.
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }

                })
                .create();
    }
}
