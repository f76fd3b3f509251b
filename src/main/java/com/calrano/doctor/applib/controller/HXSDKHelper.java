/*
 * A single shared instance whose login check is true only when a nonempty hxid is stored for the
 * current user.
 */
package com.calrano.doctor.applib.controller;

import android.text.TextUtils;

import com.calrano.doctor.App;
import com.calrano.doctor.base.LocalUserInfo;

public class HXSDKHelper {

	private static HXSDKHelper instance = new HXSDKHelper();

	public static HXSDKHelper getInstance() {
		return instance;
	}

	// 本地保存了环信账号即为已登录
	public boolean isLogined() {
		return !TextUtils.isEmpty(LocalUserInfo.getInstance(App.getInstance())
				.getUserInfo("hxid"));
	}
}
