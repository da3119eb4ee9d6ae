/*
 * A plain holder for a type, name, password, raw data, alias, path and label, with a getter and
 * setter for each and no checks on any value.
 */
package com.normerio.hsjpki.cert;

public class ParamBean {


	private String type;


	private String name;


	private String password;


	/**
	 * setData keeps the caller's array itself, so later changes to that array show through
	 * getData.
	 */
	private byte[] data;


	private String alias;


	private String path;


	private String label;


	public String getType() {
		return type;
	}


	public void setName(String name) {

		this.name = name;
	}

	public void setData(byte[] data) {

		this.data = data;
	}

	public void setPassword(String password) {
		this.password = password;
	}


	public byte[] getData() {
		return data;
	}


	public String getAlias() {
		return alias;
	}


	public void setAlias(String alias_) {
		this.alias = alias_;
	}

	public String getPath() {
		return path;
	}
	public void setPath(String path_) {
		this.path = path_;
	}
	public String getName() {
		return name;
	}


	public void setType(String type) {

		this.type = type;
	}

	public String getPassword() {
		return password;
	}
	public void setLabel(String label_) {

		this.label = label_;
	}
	public String getLabel() { return label;

	}
}
