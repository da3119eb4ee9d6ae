package kr.co.ixtatia.taxinv.xmlbeans;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * PROCESS_TAXINVOICE / PROCESS_TRADEINVOICE response: the server's message on the result.
 */
@Root(name="MESSAGE", strict=false)
public class ResProcessTaxInvoiceXMLBean extends UTOutputBean {

	@Element(name="RESP_MSG", required=false)
	String resp_msg;

	public String getResp_msg() {
		return resp_msg;
	}
}
