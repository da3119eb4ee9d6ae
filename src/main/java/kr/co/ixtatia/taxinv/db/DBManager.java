package kr.co.ixtatia.taxinv.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.bridelin.util.Log;
import com.bridelin.util.Util;

import java.util.ArrayList;

import kr.co.ixtatia.ectax.UniTaxApp;
import kr.co.ixtatia.taxinv.bean.Contact;
import kr.co.ixtatia.taxinv.bean.Customer;

public class DBManager {
	
	final String TAG = getClass().getSimpleName();
	
	static final String Q_ALL_CUST_LIST = "select _id, NameText, ID, TaxRegistrationID, Person, Address, TypeCode, ClassificationCode from t_customer ";
	static final String Q_CONTACT_LIST = "select _id, deptName, empName, telNum, email, cust_id from t_contact where cust_id = ? " ;
	
	SQLiteDatabase db;
	public static final String TEST = "TEST";
	
	// singleton 구현
	private static DBManager dbManager = null;
	private DBManager() {
		db = SQLiteDatabase.openDatabase(UniTaxApp.getUniTaxInstance().getDbPath(), null, SQLiteDatabase.OPEN_READWRITE);
	}
	
	public static DBManager getInstance() {
		if(dbManager == null) {
			dbManager = new DBManager();
		}
		return dbManager;
	}
	
	/**
	 * 거래처 목록에서 사용되는 기본 리스트 정보를 반환한다.
	 * 
	 * @return 조회된 거래처 목록
	 * */
	public Cursor getCustomerList() {
		return db.rawQuery(Q_ALL_CUST_LIST + " order by _id", null);
	}
	
	public Cursor getACustomer(String custId) {
		return db.rawQuery(Q_ALL_CUST_LIST + " where _id = ?", new String[] {String.valueOf(custId)});
	}
	
	/**
	 * 담당자목록 테이블(t_contact)의 모든 정보를 반환한다.
	 * 
	 * @return 조회된 담당자 목록
	 * */
	public Cursor getContactList() {
		return db.rawQuery("select _id, deptName, empName, telNum, email, cust_id from t_contact", null);
	}
	
	/**
	 * cust_id에 해당되는 담당자만을 수집하여 반환한다.
	 * 
	 * @param custId 거래처PK
	 * @param selectedContact01 제외할 담당자(중복 방지하기 위하여). 이 값이 빈값이면 조건문이 작용되지 않는다.
	 * 
	 * @return 조회된 담당자 목록
	 * */
	public Cursor getContactList(String custId, String selectedContact01) {
		String[] args = new String[] {custId};
		String query = Q_CONTACT_LIST;
		if(Util.isNotEmpty(selectedContact01)) {
			query += " and _id != ?";
			args = new String[] {custId, selectedContact01};
		}
		query += " order by _id";
		
		Log.i(TAG, "query=", query);
		return db.rawQuery(query, args);
	}
	
	public void saveCustomer(Customer customer) {
		String orgId = customer.get_id();
		db.beginTransaction();
		try {
			ContentValues cv = customer.getContentValues();
			if(Util.isEmpty(customer.get_id())) {
				long id = insertCustomer(cv);
				customer.set_id("" + id);
			} else {
				updateCustomer(cv, customer.get_id());
			}
			
			ArrayList<Contact> contactList = customer.getContactList();
			for (Contact contact : contactList) {
				contact.setCust_id(customer.get_id());
				String contact_id = contact.get_id();
				if(Util.isEmpty(contact_id)) {
					insertContact(contact.getContentValues());
				} else {
					if(contact.isDeleteFlag()) {
						deleteContact(contact_id);
					} else {
						updateContact(contact.getContentValues(), contact_id);
					}
				}
			}
			
			db.setTransactionSuccessful();
		} catch(Exception e) {
			e.printStackTrace();
			customer.set_id(orgId);
			throw new RuntimeException(e);
		} finally {
			db.endTransaction();
		}
		
	}
	
	public void syncOverrideCustomer(Customer customer) {
		String orgId = customer.get_id();
		db.beginTransaction();
		try {
			deleteCustomerWithCustId(customer.getCustId());
			
			ContentValues cv = customer.getContentValues();
			long id = insertCustomer(cv);
			customer.set_id("" + id);
			
			ArrayList<Contact> contactList = customer.getContactList();
			for (Contact contact : contactList) {
				contact.setCust_id(customer.get_id());
				insertContact(contact.getContentValues());
			}
			
			db.setTransactionSuccessful();
		} catch(Exception e) {
			e.printStackTrace();
			customer.set_id(orgId);
			throw new RuntimeException(e);
		} finally {
			db.endTransaction();
		}
	}
	
	/**
	 * t_customer 테이블에 거래처 정보를 입력한다.
	 * 
	 * @param values 입력할 ContentValues 객체
	 * */
	public long insertCustomer(ContentValues values) {
		long id = db.insert("t_customer", null, values);
		Log.i(TAG, "@ insert cust id =" + id);
		return id;
	}
	
	public void updateCustomer(ContentValues values, String _id) {
		db.update("t_customer", values, "_id = ?", new String[] {_id});
	}
	
	public void deleteCustomer(String _id) {
		db.beginTransaction();
		try {
			db.delete("t_contact", "cust_id = ?", new String[] {_id});
			db.delete("t_customer", "_id = ?", new String[] {_id});
			db.setTransactionSuccessful();
		} catch(SQLException e) {
			e.printStackTrace();
		} finally {
			db.endTransaction();
		}
	}
	
	public void deleteCustomerWithCustId(String custId) {
		deleteContactWithCustId(custId);
		db.delete("t_customer", "ID = ?", new String[] {custId});
	}

	/**
	 * t_contact 테이블에 담당자 정보를 입력한다.
	 * 
	 * @param values 입력할 ContentValues 객체
	 */
	public void insertContact(ContentValues values) {
		db.insert("t_contact", null, values);
	}
	
	/**
	 * t_contact 테이블에 담당자 정보를 갱신한다.
	 * 
	 * @param values 입력할 ContentValues 객체
	 * @param _id 수정 대상 담당자 PK(_id 컬럼값)
	 * */
	public void updateContact(ContentValues values, String _id) {
		db.update("t_contact", values, "_id = ?", new String[] {_id});
	}
	
	/**
	 * 기존 담당자 리스트 중 담당자 하나를 삭제한다.
	 * 
	 * @param _id 담당자 테이블(table=t_contact)의 PK
	 * */
	public void deleteContact(String _id) {
		db.delete("t_contact", "_id = ?", new String[] {_id});
	}
	
	/***
	 * 해당 거래처에 속한 담당자를 모두 삭제한다.
	 * 
	 * @param custId 거래처ID(table=t_customer의 ID 컬럼)
	 */
	public void deleteContactWithCustId(String custId) {
		db.delete("t_contact", "cust_id in (select _id from t_customer where ID = ?)", new String[] {custId});
	}

	
	/******************************************
	 * 
	 * Item 관련
	 * 
	 ******************************************/
	/**
	 * Item Table에 저장된 모든 아이템 목록을 수집한다.
	 *  
	 * @return 아이템 목록
	 * */
	public Cursor getItemList() {
		return db.rawQuery("select _id, itemName, standard, itemPrice from t_item order by _id", null);
	}
	
	/***
	 * 선택된 아이템 PK로 아이템 정보를 반환하기
	 * 
	 * @return 선택된 아이템 정보(Cursor)
	 */
	public Cursor getAnItem(String _id) {
		return db.rawQuery("select _id, itemName, standard, itemPrice from t_item where _id = ?", new String[] {String.valueOf(_id)});
	}
	
	public static String getStr(Cursor cursor, String columnName) {
		return cursor.getString(cursor.getColumnIndex(columnName));
	}
	
	public static int getInt(Cursor cursor, String columnName) {
		return cursor.getInt(cursor.getColumnIndex(columnName));
	}

	public static long getLong(Cursor cursor, String columnName) {
		return cursor.getLong(cursor.getColumnIndex(columnName));
	}

	public static double getDouble(Cursor cursor, String columnName) {
		return cursor.getDouble(cursor.getColumnIndex(columnName));
	}

	/**
	 * 아이템을 t_item 테이블에 추가한다.
	 * 
	 * @param values 등록할 아이템 데이터
	 * */
	public void insertItem(ContentValues values) {
		db.insert("t_item", null, values);
	}
	
	/**
	 * 아이템을 t_item 테이블에서 갱신한다.
	 * 
	 * @param values 등록할 아이템 데이터
	 * @param _id 수정 대상 아이템 PK(_id)
	 * */
	public void updateItem(ContentValues values, String _id) {
		db.update("t_item", values, "_id = ?", new String[] {_id});
	}
	
	/**
	 * 아이템을 t_item 테이블에서 삭제한다.
	 * 
	 * @param _id 삭제할 아이템 PK
	 * */
	public void deleteItem(String _id) {
		db.delete("t_item", "_id = ?", new String[] {_id});
	}
}
