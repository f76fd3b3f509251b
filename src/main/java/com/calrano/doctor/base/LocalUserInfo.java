/*
 * Reads and writes the current user's string values in one private preferences file that every
 * instance shares.
 */
package com.calrano.doctor.base;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 当前登录用户的信息，保存在 SharedPreferences 中
 */
public class LocalUserInfo {

	private SharedPreferences preferences;

	private LocalUserInfo(Context context) {
		// MODE_PRIVATE limits the "local_userinfo" file to this app.
		preferences = context.getSharedPreferences("local_userinfo",
				Context.MODE_PRIVATE);
	}

	// SharedPreferences 由系统缓存，每次取都读同一份数据
	public static LocalUserInfo getInstance(Context context) {
		return new LocalUserInfo(context);
	}

	// 未设置的键返回 ""
	public String getUserInfo(String key) {
		return preferences.getString(key, "");
	}

	public void setUserInfo(String key, String value) {
		// commit writes synchronously, blocking the caller until the value is on disk.
		preferences.edit().putString(key, value).commit();
	}
}
