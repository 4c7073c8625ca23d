/*
 * Persists the logged-in user's account fields in one private SharedPreferences file, and stores
 * the whole LinkUser profile there as a single Gson JSON string. init must run before getInstance,
 * or getInstance returns null; LinkApplication.onCreate makes that call. Every setter writes with
 * commit, so the value is on disk when the call returns. Each profile setter reads the stored
 * LinkUser, changes one field and writes the whole object back.
 */
package com.beldevo.applib.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.beldevo.helpdesk.bean.LinkUser;

/**
 * 保存登录用户信息
 */
public class UserPreferenceUtils {

	private static final String PREFERENCE_NAME = "user_info";
	private static final String KEY_ENABLE = "enable";
	private static final String KEY_USERNAME = "username";
	private static final String KEY_PASSWORD = "password";
	private static final String KEY_PHONE = "phone";
	private static final String KEY_MY_PASSWORD = "my_password";
	private static final String KEY_UPDATE_TIME = "update_time";
	private static final String KEY_USER = "link_user";

	private static UserPreferenceUtils instance;

	private SharedPreferences preferences;

	private Gson gson = new Gson();

	private UserPreferenceUtils(Context context) {
		preferences = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * Each call builds a new instance and replaces the previous one.
	 */
	public static void init(Context context) {
		instance = new UserPreferenceUtils(context);
	}

	public static UserPreferenceUtils getInstance() {
		return instance;
	}

	/** 是否可用保存的环信账号自动登录 */
	public boolean getEnable() {
		return preferences.getBoolean(KEY_ENABLE, false);
	}

	public void setEnable(boolean enable) {
		preferences.edit().putBoolean(KEY_ENABLE, enable).commit();
	}

	/** 环信用户名 */
	public String getUsername() {
		return preferences.getString(KEY_USERNAME, null);
	}

	public void setUsername(String username) {
		putString(KEY_USERNAME, username);
	}

	/** 环信密码 */
	public String getPassword() {
		return preferences.getString(KEY_PASSWORD, null);
	}

	public void setPassword(String password) {
		putString(KEY_PASSWORD, password);
	}

	public String getPhone() {
		return preferences.getString(KEY_PHONE, null);
	}

	public void setPhone(String phone) {
		putString(KEY_PHONE, phone);
	}

	/** 用户登录密码 */
	public void setMyPassword(String password) {
		putString(KEY_MY_PASSWORD, password);
	}

	public void setUpdateTime(String time) {
		putString(KEY_UPDATE_TIME, time);
	}

	public LinkUser getLinkUser() {
		// Gson returns null for a null string, so this stays null until setLinkUser has stored a
		// profile.
		return gson.fromJson(preferences.getString(KEY_USER, null), LinkUser.class);
	}

	public void setLinkUser(LinkUser user) {
		putString(KEY_USER, gson.toJson(user));
	}

	/**
	 * Requires a profile already saved by setLinkUser. setMail, setSex, setArea and setAvatar use
	 * the same read, change and write-back pattern.
	 */
	public void setNickname(String nickname) {
		LinkUser user = getLinkUser();
		user.setNickname(nickname);
		setLinkUser(user);
	}

	public void setMail(String email) {
		LinkUser user = getLinkUser();
		user.setEmail(email);
		setLinkUser(user);
	}

	public void setSex(String sex) {
		LinkUser user = getLinkUser();
		user.setSex(sex);
		setLinkUser(user);
	}

	public void setArea(String area) {
		LinkUser user = getLinkUser();
		user.setArea(area);
		setLinkUser(user);
	}

	public void setAvatar(String avatar) {
		LinkUser user = getLinkUser();
		user.setAvatar(avatar);
		setLinkUser(user);
	}

	/**
	 * Every String setter goes through here. Passing null removes the key, so the matching getter
	 * then falls back to its null default.
	 */
	private void putString(String key, String value) {
		preferences.edit().putString(key, value).commit();
	}
}
