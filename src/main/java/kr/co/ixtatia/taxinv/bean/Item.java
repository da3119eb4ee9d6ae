/*
 * Holds one invoice line as plain string fields with no parsing or validation. Invoice reads these
 * fields when it sums supply amounts, builds request line items and fills its display map.
 * Invoice's request builder copies every field except taxYN, and its totals read only
 * invoiceAmount. Value equality over all eight fields lets Invoice.equals compare item lists
 * element by element.
 */
package kr.co.ixtatia.taxinv.bean;

public class Item {

    /**
     * All values stay as text. invoiceAmount is the only field Invoice converts to a number,
     * through Util.getLongValue when no supply-total override is set, so a change to its format
     * affects totals.
     */
    String createDate;
    String invoiceAmount;
    String itemName;
    /**
     * itemPrice, quantity and tax go into the request unchanged. Nothing in this class checks that
     * itemPrice times quantity matches invoiceAmount, or that tax is consistent with it.
     */
    String itemPrice;
    String quantity;
    String standard;
    String tax;
    String taxYN;

    /**
     * @return the createDate
     */
    public String getCreateDate() {
        return createDate;
    }


    /**
     * @return the invoiceAmount
     */
    public String getInvoiceAmount() {
        return invoiceAmount;
    }


    /**
     * @return the itemName
     */
    public String getItemName() {
        return itemName;
    }


    /**
     * @return the itemPrice
     */
    public String getItemPrice() {
        return itemPrice;
    }


    /**
     * @return the quantity
     */
    public String getQuantity() {
        return quantity;
    }


    /**
     * @return the standard
     */
    public String getStandard() {
        return standard;
    }


    /**
     * @return the tax
     */
    public String getTax() {
        return tax;
    }




    /**
     * @return the taxYN
     */
    public String getTaxYN() {
        return taxYN;
    }


    /**
     * @param createDate the createDate to set
     */
    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }


    /**
     * @param invoiceAmount the invoiceAmount to set
     */
    public void setInvoiceAmount(String invoiceAmount) {
        this.invoiceAmount = invoiceAmount;
    }


    /**
     * @param itemName the itemName to set
     */
    public void setItemName(String itemName) {
        this.itemName = itemName;
    }


    /**
     * @param itemPrice the itemPrice to set
     */
    public void setItemPrice(String itemPrice) {
        this.itemPrice = itemPrice;
    }


    /**
     * @param quantity the quantity to set
     */
    public void setQuantity(String quantity) {
        this.quantity = quantity;
    }


    /**
     * @param standard the standard to set
     */
    public void setStandard(String standard) {
        this.standard = standard;
    }


    /**
     * @param tax the tax to set
     */
    public void setTax(String tax) {
        this.tax = tax;
    }



    /**
     * @param taxYN the taxYN to set
     */
    public void setTaxYN(String taxYN) {
        this.taxYN = taxYN;
    }


    @Override
    public String toString() {
        return "Item(itemName=" + getItemName() + ", standard=" + getStandard() + ", createDate=" + getCreateDate() + ", taxYN=" + getTaxYN() + ", itemPrice=" + getItemPrice() + ", quantity=" + getQuantity() + ", invoiceAmount=" + getInvoiceAmount() + ", tax=" + getTax() + ")";
    }


    /**
     * Compares all eight fields null-safely. ArrayList.equals compares elements pairwise in order
     * using this method, so two invoices with the same items in a different order are unequal.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == this) return true;
        if (obj == null) return false;
        if (obj.getClass() != getClass()) return false;

        Item other = (Item) obj;
        return
            (getItemName() == null? other.getItemName() == null : getItemName().equals(other.getItemName())) &&
            (getStandard() == null? other.getStandard() == null : getStandard().equals(other.getStandard())) &&
            (getCreateDate() == null? other.getCreateDate() == null : getCreateDate().equals(other.getCreateDate())) &&
            (getTaxYN() == null? other.getTaxYN() == null : getTaxYN().equals(other.getTaxYN())) &&
            (getItemPrice() == null? other.getItemPrice() == null : getItemPrice().equals(other.getItemPrice())) &&
            (getQuantity() == null? other.getQuantity() == null : getQuantity().equals(other.getQuantity())) &&
            (getInvoiceAmount() == null? other.getInvoiceAmount() == null : getInvoiceAmount().equals(other.getInvoiceAmount())) &&
            (getTax() == null? other.getTax() == null : getTax().equals(other.getTax()));
    }


    /**
     * Uses the same fields in the same order as equals, so equal items produce equal hashes. The
     * fields are mutable, so an item must not change while it sits in a hashed collection.
     */
    @Override
    public int hashCode() {
        final int PRIME = 31;
        int result = 1;
        result = result*PRIME + (getItemName() == null? 0 : getItemName().hashCode());
        result = result*PRIME + (getStandard() == null? 0 : getStandard().hashCode());
        result = result*PRIME + (getCreateDate() == null? 0 : getCreateDate().hashCode());
        result = result*PRIME + (getTaxYN() == null? 0 : getTaxYN().hashCode());
        result = result*PRIME + (getItemPrice() == null? 0 : getItemPrice().hashCode());
        result = result*PRIME + (getQuantity() == null? 0 : getQuantity().hashCode());
        result = result*PRIME + (getInvoiceAmount() == null? 0 : getInvoiceAmount().hashCode());
        result = result*PRIME + (getTax() == null? 0 : getTax().hashCode());
        return result;
    }

}
