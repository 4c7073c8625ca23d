/*
 * Emptiness and format checks for user input: mobile number, email, password shape and Chinese
 * characters.
 */
package com.beldevo.helpdesk.utils;

import java.util.regex.Pattern;

/**
 * 字符串工具类
 */
public class StringUtils {

	private static final Pattern CHINESE = Pattern.compile("[\u4e00-\u9fa5]");

	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}

	public static boolean isBlank(String str) {
		return str == null || str.trim().length() == 0;
	}

	/** 11位手机号, 以1开头 */
	public static boolean isMobile(String str) {
		// String.matches must cover the whole string and dereferences str, so this and the next
		// two checks need non-null input.
		return str.matches("1\\d{10}");
	}

	public static boolean isEmail(String str) {
		return str.matches("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+");
	}

	/** 密码: 6位以上, 不含空白 (含中文与否另由isChineseChar判断) */
	public static boolean isAuthOk(String str) {
		return str.matches("\\S{6,}");
	}

	/** 是否含有中文 */
	public static boolean isChineseChar(String str) {
		// find succeeds on any single ideograph in the range, e.g. abc中 gives true.
		return CHINESE.matcher(str).find();
	}
}
