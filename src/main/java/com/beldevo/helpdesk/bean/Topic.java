/*
 * Serializable carrier of a topic's title and content; serialVersionUID 1L fixes its stream
 * version.
 */
package com.beldevo.helpdesk.bean;

import java.io.Serializable;

/**
 * 话题
 */
public class Topic implements Serializable {

	private static final long serialVersionUID = 1L;

	private String topictitle;
	private String topiccontent;

	public String getTopictitle() {
		return topictitle;
	}

	public String getTopiccontent() {
		return topiccontent;
	}
}
