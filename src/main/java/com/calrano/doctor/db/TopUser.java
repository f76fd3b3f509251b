package com.calrano.doctor.db;

/**
 * 置顶会话的用户
 */
public class TopUser {

	private String userName;
	private long time;//置顶时间

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}
}
