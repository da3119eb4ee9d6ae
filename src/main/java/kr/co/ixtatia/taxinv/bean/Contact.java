/*
 * Holds one contact person of a customer: department, employee name, phone, email, the owning
 * customer's id, a delete flag and the Android view that shows it. toString writes the four text
 * fields comma-joined, in the order the String constructor reads them back. getContentValues
 * builds the column map for storage. Equality and hashing cover every field, including the flag
 * and the view.
 */
package kr.co.ixtatia.taxinv.bean;

import android.content.ContentValues;
import android.view.View;

import com.bridelin.util.Util;

public class Contact {
	/**
	 * Customer.getMap stores each contact under this prefix plus a 1-based index, such as "담당자 1".
	 */
	public final static String	COL_PREFIX = "담당자 ";
	String _id;
	String	deptName;
	String	empName;
	String telNum;
	String	email;
	String	cust_id;
	boolean deleteFlag;
	View	contactView;

	public Contact() {
		super();
	}
	
	/** Parses "deptName,empName,telNum,email"; more than six fields leaves the contact empty. */
	public Contact(String contactStr) {
		super();
		if(Util.isEmpty(contactStr)) return;
		// String.split drops trailing empty fields, so "Sales,Kim,," gives length 2 and sets only
		// deptName and empName, while a lone "," gives length 0 and sets nothing.
		String[] ss = contactStr.split(",");
		// The cases fall through: 4 sets email, then telNum, empName and deptName. With 5 or 6
		// fields the extra ones are ignored, so "A,B,C,D,E" fills the four fields from A to D.
		switch(ss.length) {
		case 6:
		case 5:
		case 4:
			email = ss[3];
		case 3:
			this.telNum = ss[2];
		case 2:
			this.empName = ss[1];
		case 1:
			this.deptName = ss[0];
			break;
		}
	}
	
	@Override
	public boolean equals(Object obj) {
		if(obj == this) return true;
		if(obj == null) return false;
		if(obj.getClass() != this.getClass()) return false;
		Contact other = (Contact)obj;
		// The view and the delete flag take part, so the same data bound to two different views is
		// not equal. Customer.removeContact relies on this to find its target.
		return (get_id() == null ? other.get_id() == null : get_id().equals(other.get_id()))
				&& (getDeptName() == null ? other.getDeptName() == null : getDeptName().equals(other.getDeptName()))
				&& (getEmpName() == null ? other.getEmpName() == null : getEmpName().equals(other.getEmpName()))
				&& (getTelNum() == null ? other.getTelNum() == null : getTelNum().equals(other.getTelNum()))
				&& (getEmail() == null ? other.getEmail() == null : getEmail().equals(other.getEmail()))
				&& (getCust_id() == null ? other.getCust_id() == null : getCust_id().equals(other.getCust_id()))
				&& (isDeleteFlag() != other.isDeleteFlag() ? false
						: getContactView() == null ? other.getContactView() == null : getContactView().equals(other.getContactView()));
	}

	public View getContactView() {
		return contactView;
	}

	public String getCust_id() {
		return cust_id;
	}

	public String getDeptName() {
		return deptName;
	}

	public String getEmail() {
		return email;
	}

	public String getEmpName() {
		return empName;
	}

	public String getTelNum() {
		return telNum;
	}
	
	public String get_id() {
		return _id;
	}
	
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + (get_id() == null ? 0 : get_id().hashCode());
		result = prime * result + (getDeptName() == null ? 0 : getDeptName().hashCode());
		result = prime * result + (getEmpName() == null ? 0 : getEmpName().hashCode());
		result = prime * result + (getTelNum() == null ? 0 : getTelNum().hashCode());
		result = prime * result + (getEmail() == null ? 0 : getEmail().hashCode());
		result = prime * result + (getCust_id() == null ? 0 : getCust_id().hashCode());
		// 1231 and 1237 are the values Boolean.hashCode gives for true and false.
		result = prime * result + (isDeleteFlag() ? 1231 : 1237);
		result = prime * result + (getContactView() == null ? 0 : getContactView().hashCode());
		return result;
	}

	public boolean isDeleteFlag() {
		return deleteFlag;
	}

	public void setContactView(View contactView) {
		this.contactView = contactView;
	}

	public void setCust_id(String cust_id) {
		this.cust_id = cust_id;
	}

	public void setDeleteFlag(boolean deleteFlag) {
		this.deleteFlag = deleteFlag;
	}

	public void setDeptName(String deptName) {
		this.deptName = deptName;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public void setEmpName(String empName) {
		this.empName = empName;
	}

	public void setTelNum(String ceoTelNum) {
		this.telNum = ceoTelNum;
	}

	public void set_id(String _id) {
		this._id = _id;
	}

	@Override
	public String toString() {
		// Null fields are written as the text null, and a field that contains a comma becomes
		// extra fields when the String constructor parses it back.
		return new StringBuilder().append(deptName).append(",").append(empName).append(",")
				.append(telNum).append(",").append(email).toString();
	}

	/**
	 * Only the four text fields and cust_id are stored; _id, the delete flag and the view are left
	 * out.
	 */
	public ContentValues getContentValues() {
		ContentValues cv = new ContentValues();
		cv.put("deptName", deptName);
		cv.put("empName", empName);
		cv.put("telNum", telNum);
		cv.put("email", email);
		cv.put("cust_id", cust_id);
		return cv;
	}
}
