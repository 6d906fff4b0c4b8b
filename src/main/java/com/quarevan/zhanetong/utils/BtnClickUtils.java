package com.quarevan.zhanetong.utils;

/**
 * 按钮防抖:500 毫秒内的第二次点击不算
 */
public class BtnClickUtils {
	private static long lastClickTime;

	public static synchronized boolean isFastDoubleClick() {
		long time = System.currentTimeMillis();
		if (time - lastClickTime < 500) {
			return true;
		}
		lastClickTime = time;
		return false;
	}
}
