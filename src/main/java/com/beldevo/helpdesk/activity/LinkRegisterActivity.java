/*
 * Completes registration for a phone number passed in the "phone" extra, which is shown read-only
 * while the user fills in password and nickname. Focus-change listeners check each field when it
 * loses focus and only warn with toasts. handleRegister repeats the checks, then posts username,
 * password, nickname and a fixed "ver" of 1 through the Volley queue behind a progress dialog.
 * CreateListener closes the dialog and either reports success and finishes, or shows the server's
 * message. Page statistics are reported to StatService in onResume and onPause.
 */
package com.beldevo.helpdesk.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.baidu.mobstat.StatService;
import com.beldevo.helpdesk.LinkApplication;
import com.beldevo.helpdesk.parse.JsonParse;
import com.beldevo.helpdesk.utils.StringUtils;
import com.beldevo.helpdesk.utils.ToastUtils;
import com.beldevo.helpdesk.utils.ViewUtils;
import com.beldevo.im.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册
 * 
 *
 */
public class LinkRegisterActivity extends BaseActivity {

	private EditText phone;
	private EditText password;
	private EditText nick;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_register);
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

	private void initView() {
		phone = (EditText) findViewById(R.id.phone);
		password = (EditText) findViewById(R.id.password);
		nick = (EditText) findViewById(R.id.nick);
		phone.setText(getIntent().getStringExtra("phone"));

		// The phone comes only from the intent and cannot be edited, so focus is moved to the
		// nickname field instead.
		phone.setEnabled(false);
		nick.setFocusable(true);
		nick.setFocusableInTouchMode(true);
		nick.requestFocus();
	}

	private void addListener() {
		phone.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View view, boolean focus) {
				// Checks run only when a field loses focus, not while the user is typing.
				if (!focus) {
					String s = phone.getEditableText().toString();
					// The warning is shown when the phone is empty or fails StringUtils.isMobile.
					if (StringUtils.isEmpty(s) || !StringUtils.isMobile(s))
						ToastUtils.show(LinkRegisterActivity.this, "请输入正确手机格式");

				}
			}
		});

		password.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View view, boolean focus) {
				if (!focus) {
					String s = password.getEditableText().toString();
					// Order of checks: an empty password and a failing isAuthOk both give the same
					// format message, and only a password that passes isAuthOk is then checked for
					// Chinese characters.
					if (!StringUtils.isEmpty(s)) {
						if (!StringUtils.isAuthOk(s)) {
							ToastUtils.show(LinkRegisterActivity.this, "密码必须是大于等于6位的数字与字符");
						} else if (StringUtils.isChineseChar(s)) {
							ToastUtils.show(LinkRegisterActivity.this, "密码中不能含有中文 ");
						}
					} else {
						ToastUtils.show(LinkRegisterActivity.this, "密码必须是大于等于6位的数字与字符");
					}
				}
			}
		});

		nick.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View view, boolean focus) {
				if (!focus) {
					String s = nick.getEditableText().toString();

					// Only emptiness is checked for the nickname, both here and in handleRegister.
					if (StringUtils.isEmpty(s)) {
						ToastUtils.show(LinkRegisterActivity.this, "昵称不能为空");
					}
				}
			}
		});
	}

	@Override
	public void back(View view) {
		finish();
	}

	public void handleRegister(View view) {
		// Repeat taps are dropped, so one tap cannot create two registration requests.
		if (ViewUtils.isFastDoubleClick())
			return;
		String phoneStr = phone.getEditableText().toString();
		String passwordStr = password.getEditableText().toString();
		String nickStr = nick.getEditableText().toString();

		// Only emptiness is checked for the phone here; the isMobile test exists only in the
		// phone's focus listener.
		if (StringUtils.isEmpty(phoneStr)) {
			ToastUtils.show(LinkRegisterActivity.this, "请输入正确的手机号");
		} else if (StringUtils.isEmpty(passwordStr) || StringUtils.isChineseChar(passwordStr) || !StringUtils.isAuthOk(passwordStr)) {
			ToastUtils.show(LinkRegisterActivity.this, "请输入正确格式的密码");
		} else if (StringUtils.isEmpty(nickStr)) {
			ToastUtils.show(LinkRegisterActivity.this, "请输入正确的昵称");
		} else {

			ProgressDialog dialog = new ProgressDialog(LinkRegisterActivity.this);
			dialog.setCanceledOnTouchOutside(false);
			dialog.setMessage("正在注册中...");
			dialog.show();

			try {
				JSONObject params = new JSONObject();
				params.put("username", phoneStr);
				params.put("password", passwordStr);
				params.put("nickname", nickStr);
				// "ver" is always sent as 1 with every registration request.
				params.put("ver", 1);

				JsonObjectRequest request = new JsonObjectRequest(Method.POST, "https://api.service.example/adviser/api/user/createaccount", params,
						new CreateListener(dialog), new ErrorListener(dialog));
				LinkApplication.getInstance().getRequestQueue().add(request);
			} catch (Exception e) {
				// If building or queueing the request fails, the dialog is closed without any
				// message to the user.
				if (dialog != null)
					dialog.cancel();
			}
		}
	}

	private class CreateListener implements Response.Listener<JSONObject> {

		private ProgressDialog dialog;

		public CreateListener(ProgressDialog dialog) {
			this.dialog = dialog;
		}

		@Override
		public void onResponse(JSONObject response) {

			// The dialog is dismissed first, so it closes even if checkCode throws.
			if (dialog != null)
				dialog.cancel();

			try {
				// An empty message means success; otherwise the server's text is shown and the
				// form stays open for another try.
				String msg = JsonParse.checkCode(response);
				if (StringUtils.isEmpty(msg)) {
					ToastUtils.show(LinkRegisterActivity.this, "注册成功");
					finish();
				} else {
					ToastUtils.show(LinkRegisterActivity.this, msg);
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
}
