/*
 * Read-only tag item: numeric id, tag text and picture address, with getters only.
 */
package com.beldevo.helpdesk.bean;

/**
 * 标签
 */
public class Label {

	private int id;
	private String tag;
	private String picture;

	public int getId() {
		return id;
	}

	public String getTag() {
		return tag;
	}

	public String getPicture() {
		return picture;
	}
}
