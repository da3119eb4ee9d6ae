package kr.co.ixtatia.taxinv.xmlbeans;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * NEW_TAXINVOICE response: the approval number of the issued invoice, the customer's name and a
 * notice from the service provider.
 */
@Root(name="MESSAGE", strict=false)
public class ResNewTaxInvoiceXMLBean extends UTOutputBean {

	@Element(name="IssueID", required=false)
	String issueID;

	@Element(name="InvoiceeName", required=false)
	String invoiceeName;

	@Element(name="AspNotice", required=false)
	String aspNotice;

	public String getIssueID() {
		return issueID;
	}

	public String getInvoiceeName() {
		return invoiceeName;
	}

	public String getAspNotice() {
		return aspNotice;
	}
}
