/*
 * Maps a MESSAGE response into nested beans through Simple XML annotations: a reference id, an
 * unsigned tax document and a TaxInfo block. The nested TaxInfo, LineItems and LineItem classes
 * follow the element nesting. The framework fills the package-private fields by reflection, and
 * callers read them through the getters. Unknown elements are skipped because every root is
 * non-strict, while a missing required element makes reading fail. Values stay as unparsed
 * strings.
 */
package kr.co.ixtatia.taxinv.xmlbeans;

import com.bridelin.util.CollectionUtil;

import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name="MESSAGE", strict=false)
public class ResReqReverseTaxInvoiceXMLBean extends UTOutputBean {

	@Element(name="ASP_REF_ID", required=true)
	String asp_ref_id;

	@Element(name="UNSIGNEDTAX", required=true)
	String unsignedtax;

	/**
	 * Required, so a MESSAGE without TaxInfo fails to read instead of leaving this null.
	 */
	@Element(name="TaxInfo", required=true)
	TaxInfo taxInfo;

	public String getAsp_ref_id() {
		return asp_ref_id;
	}

	public String getUnsignedtax() {
		return unsignedtax;
	}

	public TaxInfo getTaxInfo() {
		return taxInfo;
	}

	@Root(name="TaxInfo", strict=false)
	public static class TaxInfo {

		@Element(name="InvoiceeId", required=true)
		String invoiceeId;

		@Element(name="Contact01", required=true)
		String contact01;

		@Element(name="Contact02", required=true)
		String contact02;

		@Element(name="TypeCode", required=true)
		String typeCode;

		@Element(name="PurposeCode", required=true)
		String purposeCode;

		@Element(name="IssueDateTime", required=true)
		String issueDateTime;

		/**
		 * ChargeAmount, TaxAmount and GrandAmount are raw text; nothing here checks that they are
		 * numeric or add up.
		 */
		@Element(name="ChargeAmount", required=true)
		String chargeAmount;

		@Element(name="TaxAmount", required=true)
		String taxAmount;

		@Element(name="GrandAmount", required=true)
		String grandAmount;

		/**
		 * The three description elements are optional, so their getters may return null.
		 */
		@Element(name="DescriptionText0", required=false)
		String descriptionText0;

		@Element(name="DescriptionText1", required=false)
		String descriptionText1;

		@Element(name="DescriptionText2", required=false)
		String descriptionText2;

		public String getInvoiceeId() {
			return invoiceeId;
		}

		public String getContact01() {
			return contact01;
		}

		public String getContact02() {
			return contact02;
		}

		public String getTypeCode() {
			return typeCode;
		}

		public String getPurposeCode() {
			return purposeCode;
		}

		public String getIssueDateTime() {
			return issueDateTime;
		}

		public String getChargeAmount() {
			return chargeAmount;
		}

		public String getTaxAmount() {
			return taxAmount;
		}

		public String getGrandAmount() {
			return grandAmount;
		}

		public String getDescriptionText0() {
			return descriptionText0;
		}

		public String getDescriptionText1() {
			return descriptionText1;
		}

		public String getDescriptionText2() {
			return descriptionText2;
		}

		/**
		 * Optional; when absent the field stays null until getLineItems is called.
		 */
		@Element(name="LineItems", required=false)
		LineItems lineItems;

		/**
		 * On the first call with nothing read, creates and keeps an empty LineItems, so callers
		 * can go on without a null check and later calls get the same object.
		 */
		public LineItems getLineItems() {
			if ( lineItems == null )
				lineItems = new LineItems();
			return lineItems;
		}

		@Root(name="LineItems", strict=false)
		public static class LineItems {

			/**
			 * Inline means LineItem elements sit directly under LineItems with no wrapper element;
			 * optional, so zero items may leave the list null.
			 */
			@ElementList(name="LineItem", inline=true, required=false)
			List<LineItem> lineItemList;

			/**
			 * Returns the list as read, which may be null, unlike getLineItems.
			 */
			public List<LineItem> getLineItemList() {
				return lineItemList;
			}

			/**
			 * On the first call with no list, creates one through CollectionUtil and keeps it, so
			 * later calls and additions share that list.
			 */
			public List<LineItem> getLineItems() {
				if ( lineItemList == null )
					lineItemList = CollectionUtil.newList();
				return lineItemList;
			}

			/**
			 * Every child is optional, so any getter here may return null.
			 */
			@Root(name="LineItem", strict=false)
			public static class LineItem {

				@Element(name="DateTime", required=false)
				String DateTime;

				@Element(name="NameText", required=false)
				String NameText;

				@Element(name="Quantity", required=false)
				String Quantity;

				@Element(name="UnitAmount", required=false)
				String UnitAmount;

				@Element(name="InvoiceAmount", required=false)
				String InvoiceAmount;

				@Element(name="TaxAmount", required=false)
				String TaxAmount;

				@Element(name="InformationText", required=false)
				String InformationText;

				@Element(name="DescriptionText", required=false)
				String DescriptionText;

				public String getDateTime() {
					return DateTime;
				}

				public String getNameText() {
					return NameText;
				}

				public String getQuantity() {
					return Quantity;
				}

				public String getUnitAmount() {
					return UnitAmount;
				}

				public String getInvoiceAmount() {
					return InvoiceAmount;
				}

				public String getTaxAmount() {
					return TaxAmount;
				}

				public String getInformationText() {
					return InformationText;
				}

				public String getDescriptionText() {
					return DescriptionText;
				}

			}
		}
	}
}
