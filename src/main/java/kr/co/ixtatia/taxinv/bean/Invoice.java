/*
 * Holds one tax invoice (the receiving customer, its header codes and a list of Item lines) and
 * turns it into two outputs. getMap builds an ordered label-to-text map for display, and
 * getReqMessage builds a ReqMessageBean tree for the request message. Amounts come from three
 * optional string overrides. When an override is empty, getTotalInvoiceAmount sums the items,
 * getTotalTax derives 10% of that sum for TAX_Y invoices, and getTotalAmount adds the two.
 * removeStrAmountsForRecalculate clears the overrides so the next read recomputes from the items.
 * The getters return live references, so edits to the item list or customer change later totals
 * and output.
 */
package kr.co.ixtatia.taxinv.bean;

import android.database.Cursor;

import com.bridelin.util.CollectionUtil;
import com.bridelin.util.Util;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kr.co.ixtatia.taxinv.db.DBManager;
import kr.co.ixtatia.taxinv.xmlbeans.ReqMessageBean;

/**
 * 수신자 및 세금계산서 전체 정보를 담고 있는 빈
 */
public class Invoice {
    /**
     * Created with the invoice so getNameText, getCustID and their setters can delegate without a
     * null check. After setCustomer(null), those delegating methods throw NullPointerException.
     */
    Customer customer = new Customer();

    /**
     * Of these type codes, only TAX_Y triggers the computed 10% tax in getTotalTax. TAX_0 and
     * TAX_N yield zero tax unless totalTaxStr is set.
     */
    public static final String TAX_Y = "0101"; //과세
    public static final String TAX_0 =  "0102"; //영세율
    public static final String TAX_N = "0301"; //일반

    /**
     * Defaults to TAX_Y, so a new invoice computes tax unless the type is changed.
     */
    String typeCode = TAX_Y;

    /**
     * getPurpoesDisplay shows "영수" only for YEONGSU and shows "청구" for any other value, including
     * null.
     */
    public static final String YEONGSU = "01";
    public static final String CHUNGGU = "02";

    String purposeCode = CHUNGGU;

    /**
     * getSendDirectDisplay treats only DSEND_N as "설정에 따름" and shows any other value, including
     * null, as "즉시 전송".
     */
    public static final String DSEND_N = "0";
    public static final String DSEND_Y = "1";

    String sendDirect = DSEND_N;

    String contact1;

    String contact2;

    String issueDate;

    /**
     * Starts empty, so totals are 0 and no line items are emitted. The getter returns this list
     * and the setter stores the caller's list by reference, so later edits by a caller change
     * totals and output.
     */
    ArrayList<Item> itemList = new ArrayList<Item>();

    /**
     * 세액합계. 값이 있으면 계산된 세액 대신 쓰인다.
     */
    private String totalTaxStr;

    /**
     * 계산서에 총 합계 금액이 들어가며 여기서 세금을 뺀 값이 총 공급 가액이다.
     */
    private String totalAmountStr;

    /**
     * 총 공급가액 값
     */
    private String totalInvoiceAmountStr;

    /**
     * @return the contact1
     */
    public String getContact1() {
        return contact1;
    }

    /**
     * @return the contact2
     */
    public String getContact2() {
        return contact2;
    }

    /**
     * @return the customer
     */
    public Customer getCustomer() {
        return customer;
    }

    /**
     * @return the issueDate
     */
    public String getIssueDate() {
        return issueDate;
    }

    /**
     * @return the itemList
     */
    public ArrayList<Item> getItemList() {
        return itemList;
    }

    /**
     * @return the purposeCode
     */
    public String getPurposeCode() {
        return purposeCode;
    }

    /**
     * @return the sendDirect
     */
    public String getSendDirect() {
        return sendDirect;
    }

    /**
     * @return the totalAmountStr
     */
    public String getTotalAmountStr() {
        return totalAmountStr;
    }

    /**
     * @return the totalInvoiceAmountStr
     */
    public String getTotalInvoiceAmountStr() {
        return totalInvoiceAmountStr;
    }

    /**
     * @return the totalTaxStr
     */
    public String getTotalTaxStr() {
        return totalTaxStr;
    }

    /**
     * @return the typeCode
     */
    public String getTypeCode() {
        return typeCode;
    }

    /**
     * @param contact1 the contact1 to set
     */
    public void setContact1(String contact1) {
        this.contact1 = contact1;
    }

    /**
     * @param contact2 the contact2 to set
     */
    public void setContact2(String contact2) {
        this.contact2 = contact2;
    }

    /**
     * @param customer the customer to set
     */
    public void setCustomer(Customer customer) {
        this.customer = customer;
    }

    /**
     * @param issueDate the issueDate to set
     */
    public void setIssueDate(String issueDate) {
        this.issueDate = issueDate;
    }

    /**
     * @param itemList the itemList to set
     */
    public void setItemList(ArrayList<Item> itemList) {
        this.itemList = itemList;
    }

    /**
     * @param purposeCode the purposeCode to set
     */
    public void setPurposeCode(String purposeCode) {
        this.purposeCode = purposeCode;
    }

    /**
     * @param sendDirect the sendDirect to set
     */
    public void setSendDirect(String sendDirect) {
        this.sendDirect = sendDirect;
    }

    /**
     * @param totalAmountStr the totalAmountStr to set
     */
    public void setTotalAmountStr(String totalAmountStr) {
        this.totalAmountStr = totalAmountStr;
    }

    /**
     * @param totalInvoiceAmountStr the totalInvoiceAmountStr to set
     */
    public void setTotalInvoiceAmountStr(String totalInvoiceAmountStr) {
        this.totalInvoiceAmountStr = totalInvoiceAmountStr;
    }

    /**
     * @param totalTaxStr the totalTaxStr to set
     */
    public void setTotalTaxStr(String totalTaxStr) {
        this.totalTaxStr = totalTaxStr;
    }

    /**
     * @param typeCode the typeCode to set
     */
    public void setTypeCode(String typeCode) {
        this.typeCode = typeCode;
    }

    @Override
    public String toString() {
        return "Invoice(customer=" + getCustomer() + ", contact1=" + getContact1() + ", contact2=" + getContact2() + ", issueDate=" + getIssueDate() + ", typeCode=" + getTypeCode() + ", purposeCode=" + getPurposeCode() + ", sendDirect=" + getSendDirect() + ", itemList=" + getItemList() + ", totalTaxStr=" + getTotalTaxStr() + ", totalAmountStr=" + getTotalAmountStr() + ", totalInvoiceAmountStr=" + getTotalInvoiceAmountStr() + ")";
    }

    /**
     * Compares all eleven fields with null-safe equality, and the customer and itemList
     * comparisons rely on Customer.equals and Item.equals. Every field is mutable, so an Invoice
     * used as a hash key must not change while it is stored.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == this) return true;
        if (obj == null) return false;
        if (obj.getClass() != getClass()) return false;

        Invoice other = (Invoice) obj;
        return
            (getCustomer() == null? other.getCustomer() == null : getCustomer().equals(other.getCustomer())) &&
            (getContact1() == null? other.getContact1() == null : getContact1().equals(other.getContact1())) &&
            (getContact2() == null? other.getContact2() == null : getContact2().equals(other.getContact2())) &&
            (getIssueDate() == null? other.getIssueDate() == null : getIssueDate().equals(other.getIssueDate())) &&
            (getTypeCode() == null? other.getTypeCode() == null : getTypeCode().equals(other.getTypeCode())) &&
            (getPurposeCode() == null? other.getPurposeCode() == null : getPurposeCode().equals(other.getPurposeCode())) &&
            (getSendDirect() == null? other.getSendDirect() == null : getSendDirect().equals(other.getSendDirect())) &&
            (getItemList() == null? other.getItemList() == null : getItemList().equals(other.getItemList())) &&
            (getTotalTaxStr() == null? other.getTotalTaxStr() == null : getTotalTaxStr().equals(other.getTotalTaxStr())) &&
            (getTotalAmountStr() == null? other.getTotalAmountStr() == null : getTotalAmountStr().equals(other.getTotalAmountStr())) &&
            (getTotalInvoiceAmountStr() == null? other.getTotalInvoiceAmountStr() == null : getTotalInvoiceAmountStr().equals(other.getTotalInvoiceAmountStr()));
    }

    /**
     * Mixes the same eleven fields in the same order as equals, counting each null as 0, so equal
     * invoices produce equal hashes.
     */
    @Override
    public int hashCode() {
        final int PRIME = 31;
        int result = 1;
        result = result*PRIME + (getCustomer() == null? 0 : getCustomer().hashCode());
        result = result*PRIME + (getContact1() == null? 0 : getContact1().hashCode());
        result = result*PRIME + (getContact2() == null? 0 : getContact2().hashCode());
        result = result*PRIME + (getIssueDate() == null? 0 : getIssueDate().hashCode());
        result = result*PRIME + (getTypeCode() == null? 0 : getTypeCode().hashCode());
        result = result*PRIME + (getPurposeCode() == null? 0 : getPurposeCode().hashCode());
        result = result*PRIME + (getSendDirect() == null? 0 : getSendDirect().hashCode());
        result = result*PRIME + (getItemList() == null? 0 : getItemList().hashCode());
        result = result*PRIME + (getTotalTaxStr() == null? 0 : getTotalTaxStr().hashCode());
        result = result*PRIME + (getTotalAmountStr() == null? 0 : getTotalAmountStr().hashCode());
        result = result*PRIME + (getTotalInvoiceAmountStr() == null? 0 : getTotalInvoiceAmountStr().hashCode());
        return result;
    }

    /**
     * 계산서의 종류를 반환한다.
     */
    public String getTypeDisplay() {

        // Any typeCode other than TAX_Y, TAX_0 included, displays as "일반".
        return TAX_Y.equals(typeCode) ? "과세" : "일반";
    }

    public String getPurpoesDisplay() {

        return YEONGSU.equals(purposeCode) ? "영수" : "청구";
    }

    public String getSendDirectDisplay() {

        return DSEND_N.equals(sendDirect) ? "설정에 따름" : "즉시 전송";
    }

    /**
     * Uses a LinkedHashMap so display order follows insertion: the fixed header rows come first,
     * then four rows per item keyed with a one-based two-digit suffix. For example, the third item
     * gets keys such as "품목_03". From the hundredth item on, the suffix has three digits because
     * %02d sets only a minimum width. The amount rows go through the computed getters, so they
     * show derived values when the overrides are empty.
     */
    public Map getMap() {

        Map<String,String> map = new LinkedHashMap<String,String>();
        map.put("사업자번호", getCustID());
        map.put("담당자1", contact1);
        map.put("담당자2", contact2);
        map.put("계산서 종류", getTypeDisplay());
        map.put("영수/청구", getPurpoesDisplay());
        map.put("전송방법", getSendDirectDisplay());
        map.put("공급일자", issueDate);
        map.put("공급가액", getInvoiceAmountWithComma());
        map.put("세액", getTotalTaxWithComma());
        map.put("합계금액", Util.getCommaAmount(getTotalAmount()));


        // itemList must be non-null here, because size() is called on it directly.
        int itemCount = itemList.size();

        for (int idx = 0 ; idx <  itemCount ; idx++ ){
            Item item = itemList.get(idx);
            String suffixNum = String.format("%02d", idx+1);
            map.put("품목_"+suffixNum, item.getItemName());
            map.put("월/일_"+suffixNum, item.getCreateDate());
            map.put("수량_"+suffixNum, item.getQuantity());
            map.put("규격_"+suffixNum, item.getStandard());

        }
        return map;
    }

    public String getNameText(){

        return customer.getNameText();
    }

    public String getCustID(){
        return customer.getCustId();
    }

    public void setNameText(String text){
        customer.setNameText(text);
    }

    public void setCustID(String text){
        customer.setCustId(text);
    }

    /**
    * 금액을 다시 계산하도록
    *  totalAmount, totalTax 그리고 totalInvoiceAmount를 모두 지운다
    *
    */
    public void removeStrAmountsForRecalculate(){
        this.totalTaxStr = null;
        this.totalAmountStr = null;
        this.totalInvoiceAmountStr = null;
    }

    /**
     * Builds the request tree in this order: an Invoicee child from the customer and contacts, the
     * header codes, one LineItem bean per item in list order, then the three amount fields. The
     * amounts are taken from the raw string overrides, not from the computed getters. After
     * removeStrAmountsForRecalculate they are therefore put as null, and computed totals appear
     * here only once they have been stored through the setters.
     */
    public ReqMessageBean getReqMessage() {

        ReqMessageBean root = new ReqMessageBean();
        ReqMessageBean invoicee = new ReqMessageBean("Invoicee");
        root.put("Invoicee", invoicee);

        invoicee.put("ID", customer.getCustId());
        invoicee.put("Contact01", getContact1());
        invoicee.put("Contact02", getContact2());
        invoicee.put("TaxRegistrationID", customer.getTaxRegistrationID());
        invoicee.put("NameText", customer.getNameText());
        invoicee.put("Person", customer.getPerson());
        invoicee.put("Address" , customer.getAddress());
        invoicee.put("TypeCode", customer.getTypeCode());
        invoicee.put("ClassificationCode", customer.getClassificationCode());


        root.put("TypeCode", getTypeCode());
        root.put("PurposeCode", getPurposeCode());
        root.put("SendDirect", getSendDirect());
        root.put("IssueDateTime", getIssueDate());


        List<ReqMessageBean> lineItemList = CollectionUtil.newList();

        // Item fields are copied as stored strings with no formatting or validation, and
        // DescriptionText is always sent empty.
        for ( Item item : itemList){
            ReqMessageBean lineItem = new ReqMessageBean("LineItem");
            lineItem.put("DateTime", item.getCreateDate());
            lineItem.put("NameText", item.getItemName());
            lineItem.put("InformationText", item.getStandard());
            lineItem.put("Quantity", item.getQuantity());
            lineItem.put("UnitAmount", item.getItemPrice());
            lineItem.put("InvoiceAmount", item.getInvoiceAmount());
            lineItem.put("TaxAmount", item.getTax());
            lineItem.put("DescriptionText", "");
            lineItemList.add(lineItem);
        }

        root.put("LineItem", lineItemList);

        root.put("ChargeAmount", getTotalInvoiceAmountStr());
        root.put("TaxAmount", getTotalTaxStr());
        root.put("GrandAmount", getTotalAmountStr());

        root.put("DecriptionText0", "");
        root.put("DecriptionText1", "");
        root.put("DescriptionText2", "");
        return root;
    }

    /**
     * totalAmountStr이 비어 있으면 공급가액과 세액의 합으로 계산한다.
     */
    public long getTotalAmount(){
        // A non-empty override is parsed with Long.parseLong, so text containing commas or other
        // non-digits throws NumberFormatException. Example with no overrides: items of 10000 and
        // 2345 give 12345 plus 1235 tax, which is 13580.
        return Util.isNotEmpty(this.totalAmountStr)?
                Long.parseLong(this.totalAmountStr) : (getTotalInvoiceAmount()+ getTotalTax()) ;
    }


    /**
     * totalInvoiceAmountStr이 비어 있으면 품목의 공급가액 합으로 계산한다.
     */
    public long getTotalInvoiceAmount(){
        // A non-empty override wins and is parsed strictly. Otherwise each item's invoiceAmount is
        // converted through Util.getLongValue and summed, and an empty list gives 0.
        if (Util.isNotEmpty(this.totalInvoiceAmountStr)) {
            return Long.parseLong(this.totalInvoiceAmountStr);
        }
        long totalAmount = 0L;
        for(Item item: itemList){
            String valueStr = item.getInvoiceAmount();
            totalAmount = totalAmount + Util.getLongValue(valueStr);
        }
        return totalAmount;
    }

    /**
     * A non-empty totalTaxStr wins for any type code. Otherwise only TAX_Y invoices get tax: the
     * supply total divided by 10, rounded by Math.round, with halves going up. Example: 12345 / 10
     * = 1234.5, which rounds to 1235, while TAX_0 or TAX_N without an override give 0.
     */
    public long getTotalTax(){

        long taxLong = 0 ;

        if(Util.isNotEmpty(this.totalTaxStr)) {
            taxLong = Long.parseLong(this.totalTaxStr);
        } else {
            if(TAX_Y.equals(this.typeCode)){
                double totalInvoiceAmount = getTotalInvoiceAmount();
                // The division is done in double so the .5 remainder survives for rounding. Long
                // division would truncate 12345 / 10 to 1234.
                double taxDouble = totalInvoiceAmount / 10;
                taxLong = Math.round(taxDouble);
            }
        }

        return taxLong;

    }

    public String getInvoiceAmountWithComma(){
        return Util.getCommaAmount(getTotalInvoiceAmount());
    }

    public String getTotalTaxWithComma(){
        return Util.getCommaAmount(getTotalTax());
    }

    /**
     * Reads the cursor's current row, so the cursor must already be positioned on a row. It joins
     * the deptName, empName, telNum and email columns with commas in that fixed order.
     */
    public static String getContactShowString(Cursor cursor) {

        StringBuilder sb = new StringBuilder(DBManager.getStr(cursor, "deptName"));
        sb.append(",").append(DBManager.getStr(cursor, "empName"));
        sb.append(",").append(DBManager.getStr(cursor, "telNum"));
        sb.append(",").append(DBManager.getStr(cursor, "email"));

        String showStr = sb.toString();
        return showStr;

    }
}
