/*
 * Holds process-wide state: a single static instance set in onCreate, the contact map keyed by
 * chat id, a map of pinned conversation users and per-appointment alarm flags kept in
 * SharedPreferences. Other screens reach it through getInstance, so it can be used only after
 * onCreate has run.
 */
package com.calrano.doctor;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.calrano.doctor.dao.UserDao;
import com.calrano.doctor.db.TopUser;
import com.calrano.doctor.db.User;
import com.umeng.message.entity.UMessage;

import java.util.HashMap;
import java.util.Map;

/**
 * 应用入口：联系人列表、置顶会话用户、预约提醒状态
 */
public class App extends Application {

	private static App instance;

	// 推送打开的消息，ActivityOpenMsg 显示
	public static UMessage umessage;

	private Map<String, User> contactList;
	/**
	 * Starts empty and is handed out as the same mutable map, so callers edit it in place.
	 */
	private Map<String, TopUser> topUserList = new HashMap<String, TopUser>();

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		// 本地保存的好友
		contactList = new UserDao(this).getContactList();
	}

	public static App getInstance() {
		return instance;
	}

	public Map<String, User> getContactList() {
		return contactList;
	}

	// 登录后设置好友列表
	public void setContactList(Map<String, User> contactList) {
		this.contactList = contactList;
	}

	public Map<String, TopUser> getTopUserList() {
		return topUserList;
	}

	private SharedPreferences alarmPreferences() {
		return getSharedPreferences("alarm_status", Context.MODE_PRIVATE);
	}

	// 提醒是否正在显示（按预约编号）
	public boolean getStatusForAlarm(String code) {
		// A code that was never saved reads as false.
		return alarmPreferences().getBoolean(code, false);
	}

	public void saveStatusForAlarm(String code, boolean status) {
		// commit writes synchronously, so a read straight after this sees the new flag.
		alarmPreferences().edit().putBoolean(code, status).commit();
	}

	public void editStatusForAlarm(String code, boolean status) {
		saveStatusForAlarm(code, status);
	}
}
