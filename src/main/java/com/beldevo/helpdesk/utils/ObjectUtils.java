/*
 * Null-safe equality: two nulls are equal, and a null a never equals a non-null b.
 */
package com.beldevo.helpdesk.utils;

public class ObjectUtils {

	public static boolean isEquals(Object a, Object b) {
		return a == b || (a != null && a.equals(b));
	}
}
