package com.quarevan.zhanetong.utils;

import java.util.regex.Pattern;

public class ValidateUtils {
	private static final Pattern PHONE = Pattern.compile("^1[3-9]\\d{9}$");

	public static boolean isEmpty(String s) {
		return s == null || s.trim().length() == 0;
	}

	/** 11 位大陆手机号 */
	public static boolean isPhone(String s) {
		return s != null && PHONE.matcher(s).matches();
	}
}
