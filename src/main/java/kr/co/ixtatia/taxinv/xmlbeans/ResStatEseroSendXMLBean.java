/*
 * Reads a MESSAGE response whose one required HTML_B64 element is kept as an undecoded string.
 */
package kr.co.ixtatia.taxinv.xmlbeans;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name="MESSAGE", strict=false)
public class ResStatEseroSendXMLBean extends UTOutputBean {

	@Element(name="HTML_B64", required=true)
	String html_b64;

	public String getHtml_b64() {
		return html_b64;
	}

}
