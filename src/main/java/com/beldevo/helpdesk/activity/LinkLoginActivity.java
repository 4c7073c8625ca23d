/*
 * Login screen that checks the phone and password fields, posts them as a JSON body through the
 * application's Volley request queue, and on a good reply logs into the chat SDK with the account
 * the server returned. Focus listeners only show warning toasts, while handleLogin blocks the
 * request until both values pass the same checks. A progress dialog is created per attempt and
 * handed to both response listeners, which close it. On success, user data goes into
 * UserPreferenceUtils and the activity returns RESULT_OK to whoever started it, then finishes.
 */
package com.beldevo.helpdesk.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.baidu.mobstat.StatService;
import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.beldevo.applib.utils.UserPreferenceUtils;
import com.beldevo.helpdesk.LinkApplication;
import com.beldevo.helpdesk.bean.LinkUser;
import com.beldevo.helpdesk.parse.JsonParse;
import com.beldevo.helpdesk.utils.StringUtils;
import com.beldevo.helpdesk.utils.ToastUtils;
import com.beldevo.helpdesk.utils.ViewUtils;
import com.beldevo.im.R;

import org.json.JSONException;
import org.json.JSONObject;

public class LinkLoginActivity extends BaseActivity{
	private EditText phone,password;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_login);
		initView();
		addListener();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
	}
	
	private void initView(){
		phone = (EditText)findViewById(R.id.phone);
		password = (EditText)findViewById(R.id.password);
	}
	
	private void addListener(){
		// Runs only when the field loses focus; an empty or non-mobile value just shows a toast
		// and does not stop the user from moving on.
		phone.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(!hasFocus){
					String s = phone.getEditableText().toString();
					if(StringUtils.isEmpty(s)||!StringUtils.isMobile(s))
						ToastUtils.show(LinkLoginActivity.this, "请输入正确手机格式");
				}
			}
		});
		
		// An empty password gets the same message as one failing isAuthOk; the Chinese-character
		// check is reached only when isAuthOk passes.
		password.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(!hasFocus){
					String s = password.getEditableText().toString();
					if(!StringUtils.isEmpty(s)){
						if(!StringUtils.isAuthOk(s)){
							ToastUtils.show(LinkLoginActivity.this, "密码必须是大于等于6位的数字与字符");
						}else if(StringUtils.isChineseChar(s)){
							ToastUtils.show(LinkLoginActivity.this, "密码中不能含有中文 ");
						}
					}else
						ToastUtils.show(LinkLoginActivity.this, "密码必须是大于等于6位的数字与字符");
				}
			}
		});
	}
	
	public void handleLogin(View v){
		// isFastDoubleClick drops rapid repeat taps, so one burst of clicks cannot queue several
		// login requests.
		if(!ViewUtils.isFastDoubleClick()){
			String phoneStr = phone.getEditableText().toString().trim();
			String passwordStr = password.getEditableText().toString().trim();
			
			// Checks run in order and stop at the first failure, so at most one toast is shown per
			// tap; values here are trimmed, unlike in the focus checks.
			if(StringUtils.isEmpty(phoneStr)||!StringUtils.isMobile(phoneStr))
				ToastUtils.show(this, "请输入正确的手机号");
			else if(StringUtils.isEmpty(passwordStr)||StringUtils.isChineseChar(passwordStr)||!StringUtils.isAuthOk(passwordStr))
				ToastUtils.show(this, "请输入正确格式的密码");
			else{
				// Touching outside does not close the dialog; only the listeners or the catch
				// below close it.
				final ProgressDialog dialog = new ProgressDialog(this);
				dialog.setCanceledOnTouchOutside(false);
				dialog.setMessage("正在登陆中...");
				dialog.show();
				try{
					JSONObject json = new JSONObject();
					json.put("username", phoneStr);
					json.put("password", passwordStr);
					// The body sent is an object with the keys username and password holding the
					// trimmed field values.
					JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, "https://api.helpdesk.example/adviser/api/user/login",json,new LoginListener(dialog), new ErrorListener(dialog));
					LinkApplication.getInstance().getRequestQueue().add(request);
				}catch(Exception e){
					if(dialog!=null)
						dialog.cancel();
					ToastUtils.show(this, "请求异常");
				}
			}
		}
	}
	
	public void handleRegister(View v){
		if(!ViewUtils.isFastDoubleClick())
			startActivity(new Intent(this,LinkAuthCodeActivity.class));
	}

	public void handleForget(View v){
		if(!ViewUtils.isFastDoubleClick())
			startActivity(new Intent(this,LinkForgetActivity.class));
	}
	
	private class LoginListener implements Response.Listener<JSONObject>{
		private ProgressDialog dialog;
		
		public LoginListener(ProgressDialog dialog){
			this.dialog = dialog;
		}
		
		@Override
		public void onResponse(JSONObject response) {
			// The dialog is closed first, whatever the reply holds.
			if(dialog!=null)
				dialog.cancel();
			try {
				// checkCode yields an empty message when the reply signals success; any other text
				// is the error shown in the else branch.
				String msg = JsonParse.checkCode(response);
				if(StringUtils.isEmpty(msg))
				{
					ToastUtils.show(LinkLoginActivity.this, "登陆成功");
					LinkUser linkUser = JsonParse.json2Linkuser(response);
					//登录
					login(linkUser.getEasemob_username(), linkUser.getEasemob_password());
					
					// The fields are read again here, untrimmed, rather than reusing the values
					// sent in the request.
					UserPreferenceUtils.getInstance().setPhone(phone.getEditableText().toString());
					UserPreferenceUtils.getInstance().setMyPassword(password.getEditableText().toString());
					UserPreferenceUtils.getInstance().setUpdateTime(null);
					UserPreferenceUtils.getInstance().setLinkUser(linkUser);
					UserPreferenceUtils.getInstance().setEnable(true);
					
					setResult(RESULT_OK);
					finish();
				}
				else
					ToastUtils.show(LinkLoginActivity.this, msg);
			} catch (JSONException e) {
				e.printStackTrace();
				ToastUtils.show(LinkLoginActivity.this, getResources().getString(R.string.parse_json_error));
			}
		}
	}
	
	/**
	 * 请求环信服务器登陆
	 * @param currentUsername
	 * @param currentPassword
	 */
	private void login(final String currentUsername,final String currentPassword) {
		// Only onSuccess changes state: it stores the chat credentials on the application object
		// and loads local conversations; progress and errors are only logged.
		EMChatManager.getInstance().login(currentUsername,currentPassword, new EMCallBack() {//回调
			@Override
			public void onSuccess() {
				Log.i("info", "onSuccess");
				
				LinkApplication.getInstance().setUserName(currentUsername);
				LinkApplication.getInstance().setPassword(currentPassword);

				// A failure while loading conversations is ignored here, so the stored credentials
				// stay set.
				try {
					// 加载所有本地会话
					EMChatManager.getInstance().loadAllConversations();
				} catch (Exception e) {
				}
			}

			@Override
			public void onProgress(int progress, String status) {
				Log.i("info", "onProgress " + progress);
			}

			@Override
			public void onError(int code, String message) {
				Log.i("info", "onError " + message);
			}
		});
	}
}
