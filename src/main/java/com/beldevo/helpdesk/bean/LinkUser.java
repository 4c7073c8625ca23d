/*
 * User profile that UserPreferenceUtils stores as Gson JSON, so the field names are the JSON keys.
 * Only nickname, sex, email, area and avatar have setters. Phone, password and the two easemob
 * credentials are read-only.
 */
package com.beldevo.helpdesk.bean;

import java.io.Serializable;

/**
 * 登录用户
 */
public class LinkUser implements Serializable {

	/**
	 * Fixed version id for Java serialization; changing it makes earlier serialized forms
	 * unreadable.
	 */
	private static final long serialVersionUID = 1L;

	private String phone;
	private String password;
	private String nickname;
	private String sex;
	private String email;
	private String area;
	private String avatar;
	private String easemob_username;
	private String easemob_password;

	public String getPhone() {
		return phone;
	}

	public String getPassword() {
		return password;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getArea() {
		return area;
	}

	public void setArea(String area) {
		this.area = area;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getEasemob_username() {
		return easemob_username;
	}

	public String getEasemob_password() {
		return easemob_password;
	}
}
