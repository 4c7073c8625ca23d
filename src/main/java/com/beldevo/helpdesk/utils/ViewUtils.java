package com.beldevo.helpdesk.utils;

public class ViewUtils {

	private static long lastClickTime;

	/** 500毫秒内的再次点击算作重复点击 */
	public static boolean isFastDoubleClick() {
		long time = System.currentTimeMillis();
		long delta = time - lastClickTime;
		if (delta > 0 && delta < 500) {
			return true;
		}
		lastClickTime = time;
		return false;
	}
}
