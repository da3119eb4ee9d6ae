/*
 * Holds one user's login-related values as a mutable bean: credentials, contact and identity
 * strings, server URLs, session and device identifiers, and a logged-in flag. Every field has a
 * plain getter and setter with no checks, so any value, null included, is stored as given. equals,
 * hashCode and toString all walk the same seventeen fields in the same order. logout touches only
 * the flag.
 */
package com.bridelin.base;

import com.bridelin.util.Log;

public class LoginInfo {

	/**
	 * Log tag; logout passes the same text as a literal instead of this constant, so changing one
	 * does not change the other.
	 */
	public static final String TAG = "LoginInfo";
	
	private String id;
	private String pw;
	/**
	 * A new instance returns this value from getTelNum until setTelNum replaces it;
	 * setTelNum(null) makes it null, and equals and hashCode then treat it like any other null
	 * field.
	 */
	private String telNum = "1588-0000"; // 기본 값 넣어놓음.
	private String aspCode;
	private String name;
	private String certHash;
	
	private String processUrl;
	private String noticeUrl;
	private String homeUrl;
	
	private String mailId;
	private String address;
	
	private String session;
	private String idn;
	private String oidList;
	private String macAddress;
	private String deviceID;
	
	/**
	 * Boxed Boolean starting at false; setIsLoggedIn takes a primitive, so through the shown
	 * setters it never becomes null, though equals and hashCode still allow for null.
	 */
	private Boolean isLoggedIn = false;
	
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getPw() {
		return pw;
	}

	public void setPw(String pw) {
		this.pw = pw;
	}

	public String getTelNum() {
		return telNum;
	}

	public void setTelNum(String telNum) {
		this.telNum = telNum;
	}

	public String getAspCode() {
		return aspCode;
	}

	public void setAspCode(String aspCode) {
		this.aspCode = aspCode;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCertHash() {
		return certHash;
	}

	public void setCertHash(String certHash) {
		this.certHash = certHash;
	}

	public String getProcessUrl() {
		return processUrl;
	}

	public void setProcessUrl(String processUrl) {
		this.processUrl = processUrl;
	}

	public String getNoticeUrl() {
		return noticeUrl;
	}

	public void setNoticeUrl(String noticeUrl) {
		this.noticeUrl = noticeUrl;
	}

	public String getHomeUrl() {
		return homeUrl;
	}

	public void setHomeUrl(String homeUrl) {
		this.homeUrl = homeUrl;
	}

	public String getMailId() {
		return mailId;
	}

	public void setMailId(String mailId) {
		this.mailId = mailId;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getSession() {
		return session;
	}

	public void setSession(String session) {
		this.session = session;
	}

	public String getIdn() {
		return idn;
	}

	public void setIdn(String idn) {
		this.idn = idn;
	}

	public String getOidList() {
		return oidList;
	}

	public void setOidList(String oidList) {
		this.oidList = oidList;
	}

	public String getMacAddress() {
		return macAddress;
	}

	public void setMacAddress(String macAddress) {
		this.macAddress = macAddress;
	}

	public String getDeviceID() {
		return deviceID;
	}

	public void setDeviceID(String deviceID) {
		this.deviceID = deviceID;
	}

	/**
	 * Returns the boxed flag; callers that unbox it with booleanValue() rely on it being non-null.
	 */
	public Boolean isLoggedIn() {
		return isLoggedIn;
	}

	/**
	 * Takes a primitive boolean, which is autoboxed into the Boolean field.
	 */
	public void setIsLoggedIn(boolean isLoggedIn) {
		this.isLoggedIn = isLoggedIn;
	}

	/**
	 * Two instances are equal only when they have exactly the same runtime class and each of the
	 * seventeen fields matches by equals, with null matching only null; because of the getClass
	 * check, a subclass instance is never equal to a plain LoginInfo.
	 */
	@Override
	public boolean equals(Object o) {
		if (o == this) {
			return true;
		}
		if (o == null) {
			return false;
		}
		if (o.getClass() != getClass()) {
			return false;
		}
		LoginInfo other = (LoginInfo) o;
		return (getId() == null ? other.getId() == null : getId().equals(other.getId()))
				&& (getPw() == null ? other.getPw() == null : getPw().equals(other.getPw()))
				&& (getTelNum() == null ? other.getTelNum() == null : getTelNum().equals(other.getTelNum()))
				&& (getAspCode() == null ? other.getAspCode() == null : getAspCode().equals(other.getAspCode()))
				&& (getName() == null ? other.getName() == null : getName().equals(other.getName()))
				&& (getCertHash() == null ? other.getCertHash() == null : getCertHash().equals(other.getCertHash()))
				&& (getProcessUrl() == null ? other.getProcessUrl() == null : getProcessUrl().equals(other.getProcessUrl()))
				&& (getNoticeUrl() == null ? other.getNoticeUrl() == null : getNoticeUrl().equals(other.getNoticeUrl()))
				&& (getHomeUrl() == null ? other.getHomeUrl() == null : getHomeUrl().equals(other.getHomeUrl()))
				&& (getMailId() == null ? other.getMailId() == null : getMailId().equals(other.getMailId()))
				&& (getAddress() == null ? other.getAddress() == null : getAddress().equals(other.getAddress()))
				&& (getSession() == null ? other.getSession() == null : getSession().equals(other.getSession()))
				&& (getIdn() == null ? other.getIdn() == null : getIdn().equals(other.getIdn()))
				&& (getOidList() == null ? other.getOidList() == null : getOidList().equals(other.getOidList()))
				&& (getMacAddress() == null ? other.getMacAddress() == null : getMacAddress().equals(other.getMacAddress()))
				&& (getDeviceID() == null ? other.getDeviceID() == null : getDeviceID().equals(other.getDeviceID()))
				&& (isLoggedIn() == null ? other.isLoggedIn() == null : isLoggedIn().equals(other.isLoggedIn()));
	}

	/**
	 * Folds the fields in the same order as equals, multiplying by 31 at each step, with null
	 * contributing 0, so equal objects get equal codes; int overflow simply wraps. Example with
	 * two fields hashing to 2 and 3: (1*31+2)*31+3 = 1026.
	 */
	@Override
	public int hashCode() {
		int result = 1;
		result = result * 31 + (getId() == null ? 0 : getId().hashCode());
		result = result * 31 + (getPw() == null ? 0 : getPw().hashCode());
		result = result * 31 + (getTelNum() == null ? 0 : getTelNum().hashCode());
		result = result * 31 + (getAspCode() == null ? 0 : getAspCode().hashCode());
		result = result * 31 + (getName() == null ? 0 : getName().hashCode());
		result = result * 31 + (getCertHash() == null ? 0 : getCertHash().hashCode());
		result = result * 31 + (getProcessUrl() == null ? 0 : getProcessUrl().hashCode());
		result = result * 31 + (getNoticeUrl() == null ? 0 : getNoticeUrl().hashCode());
		result = result * 31 + (getHomeUrl() == null ? 0 : getHomeUrl().hashCode());
		result = result * 31 + (getMailId() == null ? 0 : getMailId().hashCode());
		result = result * 31 + (getAddress() == null ? 0 : getAddress().hashCode());
		result = result * 31 + (getSession() == null ? 0 : getSession().hashCode());
		result = result * 31 + (getIdn() == null ? 0 : getIdn().hashCode());
		result = result * 31 + (getOidList() == null ? 0 : getOidList().hashCode());
		result = result * 31 + (getMacAddress() == null ? 0 : getMacAddress().hashCode());
		result = result * 31 + (getDeviceID() == null ? 0 : getDeviceID().hashCode());
		result = result * 31 + (isLoggedIn() == null ? 0 : isLoggedIn().hashCode());
		return result;
	}

	/**
	 * Built from the getters, so a null field prints as "null" and the flag prints as true or
	 * false.
	 */
	@Override
	public String toString() {
		return "LoginInfo(id=" + getId() + ", pw=" + getPw() + ", telNum=" + getTelNum() + ", aspCode=" + getAspCode()
				+ ", name=" + getName() + ", certHash=" + getCertHash() + ", processUrl=" + getProcessUrl()
				+ ", noticeUrl=" + getNoticeUrl() + ", homeUrl=" + getHomeUrl() + ", mailId=" + getMailId()
				+ ", address=" + getAddress() + ", session=" + getSession() + ", idn=" + getIdn() + ", oidList="
				+ getOidList() + ", macAddress=" + getMacAddress() + ", deviceID=" + getDeviceID() + ", isLoggedIn="
				+ isLoggedIn() + ")";
	}
	
	/**
	 * Clears only the flag and logs a warning. id, session and every other field keep their
	 * values, so a later isLoggedIn check sees false while the rest of the record is unchanged.
	 */
	public void logout() {
		isLoggedIn = false;
		
		Log.w("LoginInfo", "LOGGED OUT!!!!!!!!!");
		
	}
	
}
