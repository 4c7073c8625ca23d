/*
 * Settings screen with three entries: change password, log out, and message notification settings.
 * Logging out after confirmation and returning from a successful password change run the same
 * sequence. That sequence finishes this screen, logs out of the chat manager, sets the stored user
 * to disabled, and asks the application's main screen to go to login.
 */
package com.beldevo.helpdesk.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.easemob.chat.EMChatManager;
import com.beldevo.applib.utils.UserPreferenceUtils;
import com.beldevo.helpdesk.LinkApplication;
import com.beldevo.im.R;

/**
 * 个人设置
 * 
 *
 */
public class LinkSettingActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_setting);
		addListener();
	}

	private void addListener() {

		findViewById(R.id.changepwd).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Request code 110 is the one onActivityResult checks for, to tell a finished
				// password change apart from other results.
				startActivityForResult(new Intent(LinkSettingActivity.this, LinkChangeActivity.class), 110);
			}
		});

		findViewById(R.id.lagout).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The negative button carries the "是" (yes) label and performs the logout, while
				// the positive "否" button does nothing but close the dialog.
				new AlertDialog.Builder(LinkSettingActivity.this).setTitle("操作").setMessage("是否真的退出?").setNegativeButton("是", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
						EMChatManager.getInstance().logout();
						UserPreferenceUtils.getInstance().setEnable(false);
						LinkApplication application = (LinkApplication) getApplication();
						// Relies on the application object returning the main screen through
						// getMain to start the login flow.
						application.getMain().goLogin();
					}
				}).setPositiveButton("否", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				}).show();
			}
		});

		findViewById(R.id.message_notice).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(LinkSettingActivity.this, LinkMessageActivity.class));
			}
		});
	}

	@Override
	public void back(View v) {
		finish();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a RESULT_OK return from the password screen logs the user out; cancelling it leaves
		// the session untouched.
		if (requestCode == 110 && resultCode == Activity.RESULT_OK) {
			finish();
			EMChatManager.getInstance().logout();
			UserPreferenceUtils.getInstance().setEnable(false);
			LinkApplication application = (LinkApplication) getApplication();
			application.getMain().goLogin();
		}
	}

}
