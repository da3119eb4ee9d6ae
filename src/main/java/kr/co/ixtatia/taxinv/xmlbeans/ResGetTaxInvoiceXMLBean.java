package kr.co.ixtatia.taxinv.xmlbeans;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * GET_TAXINVOICE / GET_TRADEINVOICE response: the document as Base64 HTML and the contact's
 * e-mail address.
 */
@Root(name="MESSAGE", strict=false)
public class ResGetTaxInvoiceXMLBean extends UTOutputBean {

	@Element(name="HTMLTAX", required=true)
	String htmltax;

	@Element(name="CONTACT_EMAIL", required=false)
	String contactEmail;

	public String getHtmltax() {
		return htmltax;
	}

	public String getContactEmail() {
		return contactEmail;
	}
}
