/*
 * Maps the cursor's current row to Contact and Customer beans. Each column is read by name through
 * DBManager.getStr and stored as a string, so the cursor must already be positioned on a row, and
 * it is not moved or closed here.
 */
package kr.co.ixtatia.taxinv.tool;

import android.database.Cursor;

import kr.co.ixtatia.taxinv.bean.Contact;
import kr.co.ixtatia.taxinv.bean.Customer;
import kr.co.ixtatia.taxinv.db.DBManager;

public class UTUtil {
	public static Contact toContact(Cursor contactCursor) {
		Contact contact = new Contact();

		contact.set_id(DBManager.getStr(contactCursor, "_id"));
		contact.setDeptName(DBManager.getStr(contactCursor, "deptName"));
		contact.setEmpName(DBManager.getStr(contactCursor, "empName"));
		contact.setTelNum(DBManager.getStr(contactCursor, "telNum"));
		contact.setEmail(DBManager.getStr(contactCursor, "email"));
		contact.setCust_id(DBManager.getStr(contactCursor, "cust_id"));

		return contact;
	}

	public static Customer toCustomer(Cursor custCursor) {
		Customer customer = new Customer();

		customer.set_id(DBManager.getStr(custCursor, "_id"));
		customer.setNameText(DBManager.getStr(custCursor, "NameText"));
		// The "ID" column fills custId, separately from the "_id" row key set above.
		customer.setCustId(DBManager.getStr(custCursor, "ID"));
		customer.setTaxRegistrationID(DBManager
				.getStr(custCursor, "TaxRegistrationID"));
		customer.setPerson(DBManager.getStr(custCursor, "Person"));
		customer.setAddress(DBManager.getStr(custCursor, "Address"));
		customer.setTypeCode(DBManager.getStr(custCursor, "TypeCode"));
		customer.setClassificationCode(DBManager.getStr(custCursor,
				"ClassificationCode"));

		return customer;
	}
}
