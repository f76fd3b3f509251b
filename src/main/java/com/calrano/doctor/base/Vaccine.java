/*
 * Serializable bean carrying one vaccine's details as plain strings, read and written only through
 * pass-through accessors. It also has public list-layout fields: type is meant to hold ITEM or
 * SECTION, alongside two position ints. Any string stays null until its setter is called.
 */
package com.calrano.doctor.base;

import java.io.Serializable;

/*==============================
 * function:详情基本信息
 *==============================*/
public class Vaccine implements Serializable{
	
	/**
	 * Fixed version id checked during Java deserialization; changing it makes previously
	 * serialized instances fail to load with InvalidClassException.
	 */
	private static final long serialVersionUID = -2731776880084450008L;
	private String vid;//疫苗ID
	private String vidstr;
	private String vmid;//编号
	private String vmimport;
	private String vmname;//疾病名称
	private String vmobject;
	private String vmprevent;
	private String vmprompt;
	private String vmtimes;
	private String vmtoll;//疫苗接种费用
	private String vtyep;
	/*可变量*/
	public static final int ITEM = 0;//表示child item
	public static final int SECTION = 1;//表示group item
	/**
	 * These public instance fields are not transient, so they are serialized along with the
	 * vaccine data; the static ITEM and SECTION constants are not.
	 */
	public int type;//child or group
	public int sectionPosition;
	public int listPosition;
	
	public String getVid() {
		return vid;
	}
	public void setVid(String vid) {
		this.vid = vid;
	}
	public String getVidstr() {
		return vidstr;
	}
	public void setVidstr(String vidstr) {
		this.vidstr = vidstr;
	}
	public String getVmid() {
		return vmid;
	}
	public void setVmid(String vmid) {
		this.vmid = vmid;
	}
	public String getVmimport() {
		return vmimport;
	}
	public void setVmimport(String vmimport) {
		this.vmimport = vmimport;
	}
	public String getVmname() {
		return vmname;
	}
	public void setVmname(String vmname) {
		this.vmname = vmname;
	}
	public String getVmobject() {
		return vmobject;
	}
	public void setVmobject(String vmobject) {
		this.vmobject = vmobject;
	}
	public String getVmprevent() {
		return vmprevent;
	}
	public void setVmprevent(String vmprevent) {
		this.vmprevent = vmprevent;
	}
	public String getVmprompt() {
		return vmprompt;
	}
	public void setVmprompt(String vmprompt) {
		this.vmprompt = vmprompt;
	}
	public String getVmtimes() {
		return vmtimes;
	}
	public void setVmtimes(String vmtimes) {
		this.vmtimes = vmtimes;
	}
	public String getVmtoll() {
		return vmtoll;
	}
	public void setVmtoll(String vmtoll) {
		this.vmtoll = vmtoll;
	}
	public String getVtyep() {
		return vtyep;
	}
	public void setVtyep(String vtyep) {
		this.vtyep = vtyep;
	}
	

}
