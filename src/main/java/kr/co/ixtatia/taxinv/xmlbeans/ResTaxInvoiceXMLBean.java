/*
 * Reads a MESSAGE response with a required reference id and unsigned tax text, like the reverse
 * request bean but with no TaxInfo block.
 */
package kr.co.ixtatia.taxinv.xmlbeans;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name="MESSAGE", strict=false)
public class ResTaxInvoiceXMLBean extends UTOutputBean {

	@Element(name="ASP_REF_ID", required=true)
	String asp_ref_id;

	@Element(name="UNSIGNEDTAX", required=true)
	String unsignedtax;

	public String getAsp_ref_id() {
		return asp_ref_id;
	}

	public String getUnsignedtax() {
		return unsignedtax;
	}
}
