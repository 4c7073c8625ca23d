/*
 * Read-only expert record for a tag listing, holding expert id, name, job, photo address, topic
 * title and seen count. It has getters and no setters.
 */
package com.beldevo.helpdesk.bean;

/**
 * 标签下的行家
 */
public class LabelHangjia {

	private int expertid;
	private String name;
	private String job;
	private String photo;
	private String topictitle;
	private int seen;

	public int getExpertid() {
		return expertid;
	}

	public String getName() {
		return name;
	}

	public String getJob() {
		return job;
	}

	public String getPhoto() {
		return photo;
	}

	public String getTopictitle() {
		return topictitle;
	}

	public int getSeen() {
		return seen;
	}
}
