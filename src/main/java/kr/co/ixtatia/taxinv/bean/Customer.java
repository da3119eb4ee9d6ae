/*
 * Represents a customer company, built either empty and filled by setters or from one item of a
 * parsed customer-list XML response, whose contact strings become Contact objects. getMap turns
 * the fields into an ordered, label-keyed map and caches it in customerMap. getContentValues reads
 * its column values from that cache, so the state at the first getMap call fixes what is stored.
 * getContactList creates the contact list lazily, and addContact, equals and hashCode all go
 * through it.
 */
package kr.co.ixtatia.taxinv.bean;

import android.content.ContentValues;

import com.bridelin.util.CollectionUtil;
import com.bridelin.util.Util;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kr.co.ixtatia.taxinv.xmlbeans.ResCustomerListXMLBean;

public class Customer {
	public final static String	DIS_NAME_TEXT = "회사명";	// 회사명
	public final static String	DIS_CUST_ID = "사업자(주민)번호";	// 사업자(주민)번호
	public final static String	DIS_TAX_REG_ID = "종사업장번호";	// 종사업장번호
	public final static String	DIS_PERSON = "대표자명";	// 대표자명
	public final static String	DIS_ADDRESS = "주소";
	public final static String	DIS_TYPE_CODE = "업태";	// 업태
	public final static String	DIS_CLASS_CODE = "종목";	// 종목
	
	/**
	 * Maximum lengths keyed by the same display labels getMap uses, for example 13 for DIS_CUST_ID
	 * and 4 for DIS_TAX_REG_ID.
	 */
	public final static Map<String, Integer> LIMIT_LEN_MAP = CollectionUtil.newMap();
	static {
        LIMIT_LEN_MAP.put(DIS_NAME_TEXT, 70);
        LIMIT_LEN_MAP.put(DIS_CUST_ID, 13);
        LIMIT_LEN_MAP.put(DIS_TAX_REG_ID, 4);
        LIMIT_LEN_MAP.put(DIS_PERSON, 30);
        LIMIT_LEN_MAP.put(DIS_ADDRESS, 150);
        LIMIT_LEN_MAP.put(DIS_TYPE_CODE, 40);
        LIMIT_LEN_MAP.put(DIS_CLASS_CODE, 40);
    }

	String _id;
	String nameText;
	String custId;
	String taxRegistrationID;
	String person;
	String address;
	String typeCode;
	String classificationCode;
	ArrayList<Contact> contactList;
	/**
	 * Filled by getMap; once it is set, later setter calls and added contacts do not show in it.
	 */
	Map<String, Object> customerMap;

	public Customer() {
		super();
	}
	
	/**
	 * The item's contact list is iterated directly, so it must be non-null. Each entry's contact
	 * info string is parsed by Contact(String).
	 */
	public Customer(ResCustomerListXMLBean.ITEM custItem) {
		super();
		nameText = custItem.getNameText();
        custId = custItem.getID();
        taxRegistrationID = custItem.getTaxRegistrationID();
        person = custItem.getPerson();
        address = custItem.getAddress();
        typeCode = custItem.getTypeCode();
        classificationCode = custItem.getClassificationCode();
        
        // getContactList creates the list and assigns it to the field, so this local names the
        // same list the object keeps.
        ArrayList<Contact> contactList = getContactList();
        List<ResCustomerListXMLBean.ITEM.Contact> contacts = custItem.getContactList();
        for(ResCustomerListXMLBean.ITEM.Contact itemContact : contacts) {
        	Contact aContact = new Contact(itemContact.getContactInfo());
        	contactList.add(aContact);
        }		
	}
	
	@Override
	public boolean equals(Object obj) {
		if(obj == this) return true;
		if(obj == null) return false;
		if(obj.getClass() != this.getClass()) return false;
		Customer other = (Customer)obj;
		// getContactList creates an empty list when none exists, so a null and an empty contact
		// list compare equal. customerMap also takes part, so a customer on which getMap has run
		// differs from an otherwise identical one on which it has not.
		return (get_id() == null ? other.get_id() == null : get_id().equals(other.get_id()))
				&& (getNameText() == null ? other.getNameText() == null : getNameText().equals(other.getNameText()))
				&& (getCustId() == null ? other.getCustId() == null : getCustId().equals(other.getCustId()))
				&& (getTaxRegistrationID() == null ? other.getTaxRegistrationID() == null : getTaxRegistrationID().equals(other.getTaxRegistrationID()))
				&& (getPerson() == null ? other.getPerson() == null : getPerson().equals(other.getPerson()))
				&& (getAddress() == null ? other.getAddress() == null : getAddress().equals(other.getAddress()))
				&& (getTypeCode() == null ? other.getTypeCode() == null : getTypeCode().equals(other.getTypeCode()))
				&& (getClassificationCode() == null ? other.getClassificationCode() == null : getClassificationCode().equals(other.getClassificationCode()))
				&& (getContactList() == null ? other.getContactList() == null : getContactList().equals(other.getContactList()))
				&& (getCustomerMap() == null ? other.getCustomerMap() == null : getCustomerMap().equals(other.getCustomerMap()));
	}

	public String getAddress() {
		return address;
	}
	
	public String getClassificationCode() {
		return classificationCode;
	}
	
	public String getCustId() {
		return custId;
	}

	public Map<String, Object> getCustomerMap() {
		return customerMap;
	}

	public String getNameText() {
		return nameText;
	}

	public String getPerson() {
		return person;
	}

	public String getTaxRegistrationID() {
		return taxRegistrationID;
	}

	public String getTypeCode() {
		return typeCode;
	}

	public String get_id() {
		return _id;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + (get_id() == null ? 0 : get_id().hashCode());
		result = prime * result + (getNameText() == null ? 0 : getNameText().hashCode());
		result = prime * result + (getCustId() == null ? 0 : getCustId().hashCode());
		result = prime * result + (getTaxRegistrationID() == null ? 0 : getTaxRegistrationID().hashCode());
		result = prime * result + (getPerson() == null ? 0 : getPerson().hashCode());
		result = prime * result + (getAddress() == null ? 0 : getAddress().hashCode());
		result = prime * result + (getTypeCode() == null ? 0 : getTypeCode().hashCode());
		result = prime * result + (getClassificationCode() == null ? 0 : getClassificationCode().hashCode());
		result = prime * result + (getContactList() == null ? 0 : getContactList().hashCode());
		result = prime * result + (getCustomerMap() == null ? 0 : getCustomerMap().hashCode());
		return result;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public void setClassificationCode(String classificationCode) {
		this.classificationCode = classificationCode;
	}

	public void setContactList(ArrayList<Contact> contactList) {
		this.contactList = contactList;
	}

	public void setCustId(String custId) {
		this.custId = custId;
	}
	
	public void setCustomerMap(Map<String, Object> customerMap) {
		this.customerMap = customerMap;
	}

	public void setNameText(String nameText) {
		this.nameText = nameText;
	}

	public void setPerson(String person) {
		this.person = person;
	}

	public void setTaxRegistrationID(String taxRegistrationID) {
		this.taxRegistrationID = taxRegistrationID;
	}

	public void setTypeCode(String typeCode) {
		this.typeCode = typeCode;
	}

	public void set_id(String _id) {
		this._id = _id;
	}

	/**
	 * Returns the new count, for example 3 after adding to a list of two.
	 */
	public int addContact(Contact contact) {
		contactList = getContactList();
		contactList.add(contact);
		return contactList.size();
	}
	
	public ArrayList<Contact> getContactList() {
		if(contactList == null) contactList = CollectionUtil.newList();
		return contactList;
	}
	
	/**
	 * Uses the field directly, so the list must already exist through getContactList or
	 * addContact. Matching goes by Contact.equals, and the first equal contact is removed.
	 */
	public void removeContact(Contact contact) {
		contactList.remove(contact);
	}
	
	/** Builds the display map once and caches it. */
	public Map<String, Object> getMap() {
		// LinkedHashMap keeps insertion order: the seven labels first, then the contacts. For two
		// contacts the keys are "담당자 1" and "담당자 2", and the values are the Contact objects
		// themselves, not strings.
		if(customerMap == null) {
			customerMap = new LinkedHashMap<String, Object>();
			customerMap.put(DIS_NAME_TEXT, Util.nvl(nameText));
			customerMap.put(DIS_CUST_ID, Util.nvl(custId));
			customerMap.put(DIS_TAX_REG_ID, Util.nvl(taxRegistrationID));
			customerMap.put(DIS_PERSON, Util.nvl(person));
			customerMap.put(DIS_ADDRESS, Util.nvl(address));
			customerMap.put(DIS_TYPE_CODE, Util.nvl(typeCode));
			customerMap.put(DIS_CLASS_CODE, Util.nvl(classificationCode));
			
			// The field is read here instead of getContactList, so a customer without contacts
			// gets no contact keys and no list is created.
			if(contactList != null) {
				int itemCount = contactList.size();
				for(int i = 0; i < itemCount; i++) {
					Contact contact = contactList.get(i);
					customerMap.put(Contact.COL_PREFIX + (i+1), contact);
				}
			}
		}
		return customerMap;
	}
	
	public ContentValues getContentValues() {
		// Values come from the cached map, so they reflect the fields as of the first getMap call,
		// not later setters.
		if(customerMap == null) getMap();
		ContentValues cv = new ContentValues();
		
		// Only the seven company fields are written here; _id and the contacts are not.
		cv.put("NameText", "" + customerMap.get(DIS_NAME_TEXT));
		cv.put("ID", "" + customerMap.get(DIS_CUST_ID));
		cv.put("TaxRegistrationID", "" + customerMap.get(DIS_TAX_REG_ID));
		cv.put("Person", "" + customerMap.get(DIS_PERSON));
		cv.put("Address", "" + customerMap.get(DIS_ADDRESS));
		cv.put("TypeCode", "" + customerMap.get(DIS_TYPE_CODE));
		cv.put("ClassificationCode", "" + customerMap.get(DIS_CLASS_CODE));
		
		return cv;
	}
	@Override
	public String toString() {
		// Each value, including the last, is followed by ", ". nameText is not included, and null
		// fields print as null.
		StringBuilder sb = new StringBuilder();
		sb.append(_id + ", ");
		sb.append(custId + ", ");
		sb.append(taxRegistrationID + ", ");
		sb.append(person + ", ");
		sb.append(address + ", ");
		sb.append(typeCode + ", ");
		sb.append(classificationCode + ", ");
		return sb.toString();
	}
}
