/*
 * Read-only carrier for an order's name, job, photo and integer state, exposed through getters.
 */
package com.beldevo.helpdesk.bean;

/**
 * 订单, state 0-3
 */
public class Order {

	private String name;
	private String job;
	private String photo;
	private int state;

	public String getName() {
		return name;
	}

	public String getJob() {
		return job;
	}

	public String getPhoto() {
		return photo;
	}

	public int getState() {
		return state;
	}
}
