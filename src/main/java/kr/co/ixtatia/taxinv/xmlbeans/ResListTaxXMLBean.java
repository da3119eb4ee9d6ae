/*
 * Maps the tax invoice list response onto ListTaxItem rows through Simple XML. Each row carries a
 * reference id, display fields, and status codes with their texts, and exposes them through
 * ListTaxItemI for the list screens.
 */
package kr.co.ixtatia.taxinv.xmlbeans;

import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * Tax invoice list response. With no ITEM the list stays null, which the screens read as "no
 * result".
 */
@Root(name="MESSAGE", strict=false)
public class ResListTaxXMLBean extends UTOutputBean {

	/**
	 * Unlike the customer list, no empty list is created here, so getItemList returns null when no
	 * ITEM is present.
	 */
	@ElementList(name="ITEM", inline=true, required=false)
	List<ListTaxItem> itemList;

	public List<ListTaxItem> getItemList() {
		return itemList;
	}

	/**
	 * ResListTradeXMLBean's rows extend this class, so a field added here is also parsed from
	 * trade statement rows.
	 */
	@Root(name="ITEM", strict=false)
	public static class ListTaxItem implements ListTaxItemI {

		/**
		 * ASP_REF_ID is the only required row element; a row lacking it fails the parse of the
		 * whole response.
		 */
		@Element(name="ASP_REF_ID", required=true)
		String asp_ref_id;

		@Element(name="InvName", required=false)
		String invName;

		@Element(name="IssueDateTime", required=false)
		String issueDateTime;

		@Element(name="InvID", required=false)
		String invID;

		@Element(name="ChargeAmount", required=false)
		String chargeAmount;

		@Element(name="STAT_PROCESS", required=false)
		String stat_process;

		@Element(name="STAT_ESERO", required=false)
		String stat_esero;

		@Element(name="STAT_PROCESS_TEXT", required=false)
		String stat_process_text;

		@Element(name="STAT_ESERO_TEXT", required=false)
		String stat_esero_text;

		public String getAsp_ref_id() {
			return asp_ref_id;
		}

		public String getInvName() {
			return invName;
		}

		public String getIssueDateTime() {
			return issueDateTime;
		}

		public String getInvID() {
			return invID;
		}

		public String getChargeAmount() {
			return chargeAmount;
		}

		public String getStat_process() {
			return stat_process;
		}

		public String getStat_esero() {
			return stat_esero;
		}

		public String getStat_process_text() {
			return stat_process_text;
		}

		public String getStat_esero_text() {
			return stat_esero_text;
		}
	}
}
