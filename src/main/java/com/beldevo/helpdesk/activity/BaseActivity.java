/*
 * Base for the app's screens. Each created activity registers itself with LinkApplication (so
 * finishAllActivities can close it), clears the shared back-press flag and grabs the notification
 * manager; each resume reports to the chat SDK. Back on LinkMainActivity needs two presses to
 * exit, while other screens close with a slide animation. notifyNewMessage posts a chat
 * notification under one fixed id, so a newer one replaces the older, and pushes the support
 * conversation's unread count to the main activity. ErrorListener turns Volley failures into
 * toasts and closes an optional progress dialog first.
 */
package com.beldevo.helpdesk.activity;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.NotificationCompat;
import android.view.View;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.util.EasyUtils;
import com.beldevo.helpdesk.LinkApplication;
import com.beldevo.helpdesk.utils.CommonUtils;
import com.beldevo.helpdesk.utils.ToastUtils;
import com.beldevo.im.R;

public class BaseActivity extends FragmentActivity {
	protected NotificationManager notificationManager;
	/**
	 * Reused for every post, so each new-message notification replaces the previous one instead of
	 * stacking.
	 */
	private static final int notifiId = 11;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 不是返回键退出
		LinkApplication.keyBacked = false;

		// Registration lets LinkApplication.finishAllActivities reach this instance on a
		// double-back exit.
		LinkApplication application = (LinkApplication) getApplication();
		application.addActivity(this);

		notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Tells the chat SDK that a screen of the app is now in front.
		EMChatManager.getInstance().activityResumed();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	public void onBackPressed() {
		// Exact class comparison, so a subclass of LinkMainActivity takes the normal back path.
		// First press sets keyBacked and shows a toast; a second press while it is still true
		// closes all activities. Any new BaseActivity resets the flag in onCreate, so opening
		// another screen means two presses are needed again.
		if (this.getClass() == LinkMainActivity.class) {
			if (LinkApplication.keyBacked) {
				((LinkApplication) getApplication()).finishAllActivities();
			} else {
				LinkApplication.keyBacked = true;
				ToastUtils.show(this, "再按一次退出");
			}
		} else {
			super.onBackPressed();
			// Slides this screen out to the right as the previous one comes in from the left.
			overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_to_right);
		}
	}

	/**
	 * 发出新消息通知并刷新未读消息数
	 *
	 * @param message
	 */
	public void notifyNewMessage(EMMessage message) {
		// 判断app是否在前台
		if (EasyUtils.isAppRunningForeground(this)) {
			// Tapping opens LinkMainActivity and auto-cancel removes the notification;
			// FLAG_CANCEL_CURRENT replaces any earlier pending intent with request code 0.
			NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this)
					.setSmallIcon(R.drawable.ic_launcher).setContentTitle(getResources().getString(R.string.app_name))
					.setContentText("你有新消息").setContentIntent(PendingIntent.getActivity(this, 0,
							new Intent(this, LinkMainActivity.class), PendingIntent.FLAG_CANCEL_CURRENT))
					.setWhen(System.currentTimeMillis()).setAutoCancel(true);
			String ticker = CommonUtils.getMessageDigest(message, this);
			if (message.getType() == EMMessage.Type.TXT) {
				// Only for text messages: any bracketed token of 2 or 3 characters, such as "[ab]"
				// or "[abc]", becomes the attach_smile string in brackets; "[a]" or "[abcd]" is
				// left as is.
				ticker = ticker.replaceAll("\\[.{2,3}\\]", "[" + getResources().getString(R.string.attach_smile) + "]");

			}
			mBuilder.setTicker("客服: " + ticker);
			Notification notification = mBuilder.build();
			// notification不能更改，只能新创建
			SharedPreferences mSharedPreferences = getSharedPreferences("app_info", Context.MODE_PRIVATE);
			// Both prefs default to true when unset, so sound and vibration are on unless turned
			// off; with both false, defaults are left untouched.
			if (mSharedPreferences.getBoolean("sound", true) && mSharedPreferences.getBoolean("vibrate", true)) {
				notification.defaults |= Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE;
			} else if (mSharedPreferences.getBoolean("sound", true)) {
				notification.defaults |= Notification.DEFAULT_SOUND;
			} else if (mSharedPreferences.getBoolean("vibrate", true)) {
				notification.defaults |= Notification.DEFAULT_VIBRATE;
			}

			notificationManager.notify(notifiId, notification);
			// Unread count comes from the "support_user" conversation only and is handed to the
			// main activity's badge.
			EMConversation conversation = EMChatManager.getInstance().getConversation("support_user");
			LinkMainActivity main = ((LinkApplication) getApplication()).getMain();
			main.showNewMessage(conversation.getUnreadMsgCount());
		}
	}

	/**
	 * return Button
	 * 
	 * @param v
	 */
	public void back(View v) {
		// Takes a View so a layout can name it as a click handler; the argument is ignored.
		finish();
	}

	/**
	 * Inner (non-static) so toasts can use the owning activity as their context.
	 */
	public class ErrorListener implements Response.ErrorListener {
		private ProgressDialog dialog;

		/**
		 * For requests shown without a progress dialog, where only the toast runs.
		 */
		public ErrorListener() {
		}

		public ErrorListener(ProgressDialog dialog) {
			this.dialog = dialog;
		}

		@Override
		public void onErrorResponse(VolleyError error) {
			if (dialog != null) {
				dialog.cancel();
			}

			// NoConnectionError is a subclass of NetworkError, so it is excluded here to reach its
			// own branch below; an error matching none of these types shows no toast.
			if (error instanceof NetworkError && !(error instanceof NoConnectionError)) {
				ToastUtils.show(BaseActivity.this, "网络错误");
			} else if (error instanceof ServerError) {
				ToastUtils.show(BaseActivity.this, "服务器错误");
			} else if (error instanceof AuthFailureError) {
				ToastUtils.show(BaseActivity.this, "身份验证错误");
			} else if (error instanceof ParseError) {
				ToastUtils.show(BaseActivity.this, "数据解析失败");
			} else if (error instanceof NoConnectionError) {
				ToastUtils.show(BaseActivity.this, "网络连接失败");
			} else if (error instanceof TimeoutError) {
				ToastUtils.show(BaseActivity.this, "网络连接超时");
			}
		}
	}
}
