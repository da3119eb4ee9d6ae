/*
 * Holds one certificate's display text, file path and parsed fields, and carries them between
 * activities as a Parcelable. Both the write side and the creator walk the class's public String
 * fields through reflection, so the two sides stay matched only while they see the same field
 * list.
 */
package com.minevo.cert.one;

import android.os.Parcel;
import android.os.Parcelable;

import java.lang.reflect.Field;

public class CertItem implements Parcelable {
	/**
	 * The list name and description are the two lines shown for a certificate in the lists and on
	 * the info screen.
	 */
	public String _name_for_list = "";
	public String _desc_for_list = "";

	/**
	 * Absolute path of the certificate file; signing and password code looks for signPri.key in
	 * this file's directory.
	 */
	public String certFile = "";	
	public String auth_name = "";
	public String issue_org = "";
	public String exp_date = "";

	public String version = "3";
	public String serialNumber = "";
	public String signAlgorithm = "";
	public String oid = "";
	
	/**
	 * Not a String, so the parcel code skips it and a copy rebuilt from a parcel always holds
	 * false.
	 */
	public boolean isSignCert;

	@Override
	public int describeContents() {
		return 0;
	}

	// Writes every public String field in reflection order; the creator reads them back in the same order.
	@Override
	public void writeToParcel(Parcel dest, int flags) {
        Field[] field = getClass().getFields();

        String value = "";
        for (int i = 0; i < field.length; i++) {
        	if (field[i].getType().equals(String.class)) {
        		try {
					value = (String)field[i].get(this);
				} catch (Exception e) {
					e.printStackTrace();
				}
        		dest.writeString(value);
        	}
        }
	}
	
	public static final Parcelable.Creator<CertItem> CREATOR = new Parcelable.Creator<CertItem>(){
		// Each public String field is filled from the next parcel string; a field that cannot be
		// set is printed and left at its default.
		public CertItem createFromParcel(Parcel in) {
			CertItem item = new CertItem();
			Field[] field = item.getClass().getFields();

			for(int i = 0; i < field.length; i++){
				if (field[i].getType().equals(String.class)) {
					try {
						field[i].set(item, in.readString());
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

			return item;
		}
		
		public CertItem[] newArray(int size){
			return new CertItem[size];
		}
	};
}
