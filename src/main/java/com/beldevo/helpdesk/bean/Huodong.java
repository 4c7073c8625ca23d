/*
 * Read-only event item with a title, a picture address and a target url, exposed only through
 * getters.
 */
package com.beldevo.helpdesk.bean;

/**
 * 活动
 */
public class Huodong {

	private String title;
	private String picture;
	private String url;

	public String getTitle() {
		return title;
	}

	public String getPicture() {
		return picture;
	}

	public String getUrl() {
		return url;
	}
}
