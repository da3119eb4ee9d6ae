/*
 * Reads a RESPONSE root with a required result code and DATA payload as plain strings; other child
 * elements are ignored because the root is non-strict.
 */
package kr.co.ixtatia.taxinv.xmlbeans;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name="RESPONSE", strict=false)
public class ResponseXMLBean extends UTOutputBean {

	@Element(name="RESCODE", required=true)
	String rescode;

	@Element(name="DATA", required=true)
	String data;

	public String getRescode() {
		return rescode;
	}

	public String getData() {
		return data;
	}
}
