/*
 * Maps the provider list response onto a list of ASPItem entries plus an optional server message
 * through Simple XML annotations; strict=false makes the parser skip elements it has no field for.
 */
package kr.co.ixtatia.taxinv.xmlbeans;

import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * GET_ASP_LIST response: the service providers to log in to, and an optional server message.
 */
@Root(name="MESSAGE", strict=false)
public class ResASPListXMLBean extends UTOutputBean {

	/**
	 * inline=true reads repeated ITEM elements directly under MESSAGE with no wrapper element.
	 * When there are none, aspList stays null.
	 */
	@ElementList(name="ITEM", inline=true, required=false)
	List<ASPItem> aspList;

	@Element(name="SVRMSG", required=false)
	String svrmsg;

	public List<ASPItem> getAspList() {
		return aspList;
	}

	public String getSvrmsg() {
		return svrmsg;
	}

	@Root(name="ITEM", strict=false)
	public static class ASPItem {

		/**
		 * ASP_CODE and PROCESS_URL are the only required elements, so an ITEM missing either one
		 * fails the whole parse.
		 */
		@Element(name="ASP_CODE", required=true)
		String asp_code;

		@Element(name="NAME", required=false)
		String name;

		@Element(name="PROCESS_URL", required=true)
		String process_url;

		@Element(name="TEL", required=false)
		String tel;

		@Element(name="NOTI_URL", required=false)
		String noti_url;

		@Element(name="HOME_URL", required=false)
		String home_url;

		public String getAsp_code() {
			return asp_code;
		}

		public String getProcess_url() {
			return process_url;
		}

		public String getTel() {
			return tel;
		}

		public String getNoti_url() {
			return noti_url;
		}

		public String getHome_url() {
			return home_url;
		}

		/** The label of the provider in the login screen's list. */
		@Override
		public String toString() {
			// Returns null when NAME is absent, since that element is optional.
			return name;
		}
	}
}
