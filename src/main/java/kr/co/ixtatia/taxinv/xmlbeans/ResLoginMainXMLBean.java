package kr.co.ixtatia.taxinv.xmlbeans;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * CLIENT_LOGIN_MAIN response. Not a ResponseXMLBean, so it reaches the login screen rather than
 * the error filter.
 */
@Root(name="MESSAGE", strict=false)
public class ResLoginMainXMLBean extends UTOutputBean {

	@Element(name="RESCODE", required=false)
	String rescode;

	@Element(name="DATA", required=false)
	String data;

	public String getRescode() {
		return rescode;
	}

	public String getData() {
		return data;
	}
}
