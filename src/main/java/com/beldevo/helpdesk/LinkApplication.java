/*
 * Holds app-wide state reached through the static getInstance: a lazily built Volley request
 * queue, a list of activities added through addActivity, and helpers for the saved account.
 * onCreate sets the instance, then initializes UserPreferenceUtils and the image loader. It starts
 * the Easemob SDK and its connection listener only in the process named after the package. When
 * the connection drops because of a login conflict or a removed user, the listener asks the newest
 * live main screen to show an account error.
 */
package com.beldevo.helpdesk;

import android.app.Activity;
import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.easemob.EMConnectionListener;
import com.easemob.EMError;
import com.easemob.chat.EMChat;
import com.easemob.chat.EMChatManager;
import com.beldevo.applib.utils.UserPreferenceUtils;
import com.beldevo.helpdesk.activity.LinkMainActivity;
import com.beldevo.helpdesk.utils.AppUtils;
import com.beldevo.helpdesk.utils.MyFileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;
import java.util.List;

public class LinkApplication extends Application {

	/** 主界面是否已按过一次返回键 */
	public static boolean keyBacked = false;

	private static LinkApplication instance;

	private RequestQueue requestQueue;

	/**
	 * Entries stay in the order they were added and leave only through finishAllActivities.
	 */
	private List<Activity> activities = new ArrayList<Activity>();

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		UserPreferenceUtils.init(this);
		initImageLoader();
		// 环信只在本应用的主进程初始化
		if (AppUtils.isNamedProcess(this, getPackageName())) {
			EMChat.getInstance().init(this);
			EMChatManager.getInstance().addConnectionListener(new MyConnectionListener());
		}
	}

	public static LinkApplication getInstance() {
		return instance;
	}

	/**
	 * Built on first use and then reused, so every caller shares one queue.
	 */
	public RequestQueue getRequestQueue() {
		if (requestQueue == null) {
			requestQueue = Volley.newRequestQueue(this);
		}
		return requestQueue;
	}

	public void addActivity(Activity activity) {
		activities.add(activity);
	}

	public void finishAllActivities() {
		for (Activity activity : activities) {
			activity.finish();
		}
		activities.clear();
	}

	/** 当前打开的主界面 */
	public LinkMainActivity getMain() {
		// Scans from the newest entry, so the most recently added main screen that is not
		// finishing wins. Returns null if there is none.
		for (int i = activities.size() - 1; i >= 0; i--) {
			Activity activity = activities.get(i);
			if (activity instanceof LinkMainActivity && !activity.isFinishing()) {
				return (LinkMainActivity) activity;
			}
		}
		return null;
	}

	/** 保存环信用户名 */
	public void setUserName(String username) {
		UserPreferenceUtils.getInstance().setUsername(username);
	}

	/** 保存环信密码 */
	public void setPassword(String password) {
		UserPreferenceUtils.getInstance().setPassword(password);
	}

	private void initImageLoader() {
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
				.diskCacheFileNameGenerator(new MyFileNameGenerator())
				.build();
		ImageLoader.getInstance().init(config);
	}

	/**
	 * 环信连接监听: 账号在别处登录或被删除时回到登录界面
	 */
	private class MyConnectionListener implements EMConnectionListener {

		private Handler handler = new Handler(Looper.getMainLooper());

		@Override
		public void onConnected() {
		}

		@Override
		public void onDisconnected(final int error) {
			// Posted to the main looper so that getMain and accountError run on the main thread.
			handler.post(new Runnable() {
				@Override
				public void run() {
					LinkMainActivity main = getMain();
					if (main == null) {
						return;
					}
					// accountError gets 0 for a login conflict and 1 for a removed user. Any other
					// error code does nothing.
					if (error == EMError.CONNECTION_CONFLICT) {
						main.accountError(0);
					} else if (error == EMError.USER_REMOVED) {
						main.accountError(1);
					}
				}
			});
		}
	}
}
