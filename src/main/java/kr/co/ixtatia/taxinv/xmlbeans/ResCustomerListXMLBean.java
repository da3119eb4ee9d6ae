/*
 * Maps the customer list response onto ITEM entries through Simple XML, each entry with any number
 * of inline Contact elements. Both lists may be missing from the XML. Their getters then create an
 * empty list on the first call and store it, so later calls return that same list.
 */
package kr.co.ixtatia.taxinv.xmlbeans;

import com.bridelin.util.CollectionUtil;

import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Text;

/**
 * CUSTOMER_LIST response: the customers kept on the server, each with its contacts. The element
 * names are the local database's columns.
 */
@Root(name="MESSAGE", strict=false)
public class ResCustomerListXMLBean extends UTOutputBean {

	@ElementList(name="ITEM", inline=true, required=false)
	List<ITEM> itemList;

	/** Never null: no ITEM gives an empty list. */
	public List<ITEM> getItemList() {
		// The created list is stored in the field, so items a caller adds to it stay in this
		// object.
		if ( itemList == null )
			itemList = CollectionUtil.newList();
		return itemList;
	}

	@Root(name="ITEM", strict=false)
	public static class ITEM {

		@Element(name="NameText", required=false)
		String NameText;

		/**
		 * ID is the only required element of an ITEM; an ITEM without it fails the parse of the
		 * whole response.
		 */
		@Element(name="ID", required=true)
		String ID;

		@Element(name="TaxRegistrationID", required=false)
		String TaxRegistrationID;

		@Element(name="Person", required=false)
		String Person;

		@Element(name="Address", required=false)
		String Address;

		@Element(name="TypeCode", required=false)
		String TypeCode;

		@Element(name="ClassificationCode", required=false)
		String ClassificationCode;

		/**
		 * Contact elements sit inline inside ITEM, one element per contact, with no wrapper.
		 */
		@ElementList(name="Contact", inline=true, required=false)
		List<Contact> contactList;

		public String getNameText() {
			return NameText;
		}

		public String getID() {
			return ID;
		}

		public String getTaxRegistrationID() {
			return TaxRegistrationID;
		}

		public String getPerson() {
			return Person;
		}

		public String getAddress() {
			return Address;
		}

		public String getTypeCode() {
			return TypeCode;
		}

		public String getClassificationCode() {
			return ClassificationCode;
		}

		/** Never null: no Contact gives an empty list. */
		public List<Contact> getContactList() {
			if ( contactList == null )
				contactList = CollectionUtil.newList();
			return contactList;
		}

		/** One contact as "dept,name,tel,email". */
		@Root(name="Contact", strict=false)
		public static class Contact {

			/**
			 * The element's text content is taken whole; nothing in this class splits it into its
			 * comma-separated parts.
			 */
			@Text(required=false)
			String contactInfo;

			public String getContactInfo() {
				return contactInfo;
			}
		}
	}
}
