/*
 * Reads a MESSAGE response with optional B64XML and B64TBS elements as undecoded strings; a getter
 * returns null when its element was absent.
 */
package kr.co.ixtatia.taxinv.xmlbeans;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name="MESSAGE", strict=false)
public class ResTaxHashXMLBean extends UTOutputBean {

	@Element(name="B64XML", required=false)
	String b64xml;

	@Element(name="B64TBS", required=false)
	String b64tbs;

	public String getB64xml() {
		return b64xml;
	}

	public String getB64tbs() {
		return b64tbs;
	}

}
