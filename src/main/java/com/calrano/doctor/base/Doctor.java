/*
 * Holds a doctor or clinic record as a Serializable bean. Every field is a string with a plain
 * getter and setter and no checks, so any field may be null until it is set.
 */
package com.calrano.doctor.base;

import java.io.Serializable;

/*==============================
 * function:医生（诊所）基本信息
 *==============================*/
public class Doctor implements Serializable {

	/**
	 * Kept fixed so serialized instances still match this class when fields are added; without it
	 * the JVM derives an ID from the class shape, and older data would fail to deserialize after a
	 * change.
	 */
	private static final long serialVersionUID = 1L;
	private String uid;//用户ID
	/**
	 * Coordinates are kept as strings, so callers must parse them before any numeric use, and a
	 * value that cannot be parsed fails only at that point.
	 */
	private String lat;//纬度
	private String lon;//经度
	private String usericon;//头像
	private String icon;
	private String realname;//真实姓名
	private String dpmiaoshu;//店铺描述
	private String dpname;//店铺名称
	private String phone;//电话
	private String province;//省
	private String city;//市
	private String residedist;//区
	private String teseImgs;//特色图片
	private String uname;//账号
	private String email;
	private String birthcommunity;

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getLat() {
		return lat;
	}

	public void setLat(String lat) {
		this.lat = lat;
	}

	public String getLon() {
		return lon;
	}

	public void setLon(String lon) {
		this.lon = lon;
	}

	public String getUsericon() {
		return usericon;
	}

	public void setUsericon(String usericon) {
		this.usericon = usericon;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getRealname() {
		return realname;
	}

	public void setRealname(String realname) {
		this.realname = realname;
	}

	public String getDpmiaoshu() {
		return dpmiaoshu;
	}

	public void setDpmiaoshu(String dpmiaoshu) {
		this.dpmiaoshu = dpmiaoshu;
	}

	public String getDpname() {
		return dpname;
	}

	public void setDpname(String dpname) {
		this.dpname = dpname;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getResidedist() {
		return residedist;
	}

	public void setResidedist(String residedist) {
		this.residedist = residedist;
	}

	public String getTeseImgs() {
		return teseImgs;
	}

	public void setTeseImgs(String teseImgs) {
		this.teseImgs = teseImgs;
	}

	public String getUname() {
		return uname;
	}

	public void setUname(String uname) {
		this.uname = uname;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getBirthcommunity() {
		return birthcommunity;
	}

	public void setBirthcommunity(String birthcommunity) {
		this.birthcommunity = birthcommunity;
	}
}
