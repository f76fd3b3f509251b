/*
 * Validates mobile numbers with one precompiled pattern that every call reuses.
 */
package com.calrano.doctor.util;

import java.util.regex.Pattern;

public class CommonUtils {

	private static final Pattern MOBILE = Pattern.compile("^1[345789]\\d{9}$");

	/**
	 * 是否为手机号（11位，13/14/15/17/18/19开头）
	 */
	public static boolean isMobileNO(String mobiles) {
		// A null input returns false before any matching.
		return mobiles != null && MOBILE.matcher(mobiles).matches();
	}
}
