package kr.co.ixtatia.taxinv.xmlbeans;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * CLIENT_LOGIN_ASP response. SERVERMSG is Base64 text; OIDLIST lists the certificate policy OIDs
 * the provider accepts.
 */
@Root(name="MESSAGE", strict=false)
public class ResLoginAspXMLBean extends UTOutputBean {

	@Element(name="SESSION", required=true)
	String session;

	@Element(name="IDN", required=false)
	String idn;

	@Element(name="OIDLIST", required=false)
	String oidlist;

	@Element(name="SERVERMSG", required=false)
	String servermsg;

	public String getSession() {
		return session;
	}

	public String getIdn() {
		return idn;
	}

	public String getOidlist() {
		return oidlist;
	}

	public String getServermsg() {
		return servermsg;
	}
}
