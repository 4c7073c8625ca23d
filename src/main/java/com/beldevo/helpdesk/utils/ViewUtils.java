/*
 * Debounces taps with one shared timestamp: a tap under 500 ms after the last accepted one is
 * refused and leaves the timestamp unchanged.
 */
package com.beldevo.helpdesk.utils;

import android.os.SystemClock;

public class ViewUtils {

	private static long lastClickTime;

	/** 500毫秒内的再次点击算作重复点击 */
	public static boolean isFastDoubleClick() {
		long time = SystemClock.uptimeMillis();
		long delta = time - lastClickTime;
		if (delta > 0 && delta < 500) {
			return true;
		}
		lastClickTime = time;
		return false;
	}
}
