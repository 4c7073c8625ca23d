/*
 * Read-only expert profile with name, job, photo address and introduction; it has no id field and
 * no setters.
 */
package com.beldevo.helpdesk.bean;

/**
 * 行家详情
 */
public class HangjiaDetail {

	private String name;
	private String job;
	private String photo;
	private String introduction;

	public String getName() {
		return name;
	}

	public String getJob() {
		return job;
	}

	public String getPhoto() {
		return photo;
	}

	public String getIntroduction() {
		return introduction;
	}
}
