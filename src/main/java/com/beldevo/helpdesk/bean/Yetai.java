/*
 * Read-only pairing of an integer id with a format string.
 */
package com.beldevo.helpdesk.bean;

/**
 * 业态
 */
public class Yetai {

	private int id;
	private String format;

	public int getId() {
		return id;
	}

	public String getFormat() {
		return format;
	}
}
