/*
 * Read-only expert record with id, name, job, photo address and seen count; it has getters but no
 * setters.
 */
package com.beldevo.helpdesk.bean;

/**
 * 行家
 */
public class Hangjia {

	private int id;
	private String name;
	private String job;
	private String photo;
	private int seen;

	public int getId() {
		return id;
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

	public int getSeen() {
		return seen;
	}
}
