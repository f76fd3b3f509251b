/*
 * A plain bean for one friend, written to and read from the users table by UserDao and shown by
 * the list adapters. The username is the key for both the table and the contact map.
 */
package com.calrano.doctor.db;

/**
 * 好友（联系人）
 */
public class User {

	private String username;//环信ID
	private String fxid;//用户ID
	private String nick;
	private String beizhu;//备注
	private String avatar;
	private String region;
	private String sex;
	private String tel;
	private String sign;
	private String usertype;
	private String born;
	/**
	 * Starts as an empty string, so a new User never returns null from getHeader.
	 */
	private String header = "";//首字母，用于排序和索引

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getFxid() {
		return fxid;
	}

	public void setFxid(String fxid) {
		this.fxid = fxid;
	}

	public String getNick() {
		return nick;
	}

	public void setNick(String nick) {
		this.nick = nick;
	}

	public String getBeizhu() {
		return beizhu;
	}

	public void setBeizhu(String beizhu) {
		this.beizhu = beizhu;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getRegion() {
		return region;
	}

	public void setRegion(String region) {
		this.region = region;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public String getSign() {
		return sign;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}

	public String getUsertype() {
		return usertype;
	}

	public void setUsertype(String usertype) {
		this.usertype = usertype;
	}

	public String getBorn() {
		return born;
	}

	public void setBorn(String born) {
		this.born = born;
	}

	public String getHeader() {
		return header;
	}

	// 不为 null
	public void setHeader(String header) {
		// Database rows with a NULL header arrive here as null and become "", which the adapters
		// treat as having no letter.
		this.header = header == null ? "" : header;
	}
}
