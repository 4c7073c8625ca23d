/*
 * Settings screen with two toggles for notification sound and vibration, stored under the keys
 * sound and vibrate in the app_info SharedPreferences, where a missing key counts as true. Each
 * toggle writes its state as soon as it changes. The chat SDK options are updated from those
 * stored values only in onDestroy, so changes take effect when the screen closes.
 */
package com.beldevo.helpdesk.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMChatOptions;
import com.beldevo.im.R;
import com.zcw.togglebutton.ToggleButton;

public class LinkMessageActivity extends BaseActivity{
	private ToggleButton sound,vibrate;
	private SharedPreferences mSharedPreferences;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_message);
		
		mSharedPreferences = getSharedPreferences("app_info", MODE_PRIVATE);
		
		sound = (ToggleButton)findViewById(R.id.sound_toggle);
		vibrate = (ToggleButton)findViewById(R.id.vibrate_toggle);
		addListener();
	}
	
	@Override
	public void back(View v){
		finish();
	}
	
	private void addListener(){
		//判断开关状态
		if(mSharedPreferences.getBoolean("sound", true))
			sound.setToggleOn();
		else
			sound.setToggleOff();
		
		if(mSharedPreferences.getBoolean("vibrate", true))
			vibrate.setToggleOn();
		else
			vibrate.setToggleOff();
		
		sound.setOnToggleChanged(new ToggleButton.OnToggleChanged() {
			@Override
			public void onToggle(boolean on) {
				//sharepreference存储到本地
				SharedPreferences.Editor editor = mSharedPreferences.edit();
				// commit writes the value synchronously, so onDestroy reads what was just saved.
				editor.putBoolean("sound", sound.isToggleOn());
				editor.commit();
			}
		});
		
		vibrate.setOnToggleChanged(new ToggleButton.OnToggleChanged() {
			@Override
			public void onToggle(boolean on) {
				SharedPreferences.Editor editor = mSharedPreferences.edit();
				editor.putBoolean("vibrate", vibrate.isToggleOn());
				editor.commit();
			}
		});
	}
	
	@Override
	protected void onDestroy() {
		EMChatOptions chatOptions = EMChatManager.getInstance().getChatOptions();
		// Each branch sets both options, for example sound off and vibrate on reaches the third
		// branch: sound false, vibration true. This runs before super.onDestroy.
		if(mSharedPreferences.getBoolean("sound", true) && mSharedPreferences.getBoolean("vibrate", true)){
			chatOptions.setNoticeBySound(true);
			chatOptions.setNoticedByVibrate(true);
		}else if(mSharedPreferences.getBoolean("sound", true)){
			chatOptions.setNoticeBySound(true);
			chatOptions.setNoticedByVibrate(false);
		}else if(mSharedPreferences.getBoolean("vibrate", true)){
			chatOptions.setNoticeBySound(false);
			chatOptions.setNoticedByVibrate(true);
		}else{
			chatOptions.setNoticeBySound(false);
			chatOptions.setNoticedByVibrate(false);
		}
		super.onDestroy();
	}
	
}
