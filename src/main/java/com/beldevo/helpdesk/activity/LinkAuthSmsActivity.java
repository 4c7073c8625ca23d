/*
 * Phone verification. handleSendCode checks the number, starts a roughly 60-second resend cooldown
 * on a pool thread and posts the phone to SEND_SMS; SmsListener stores the "Msg" field of a
 * successful reply as the expected code. handleNext compares the typed code with that stored value
 * locally and, when the intent's type is 1, opens LinkRegisterActivity with the phone before
 * finishing. The volatile isStop and seconds fields are shared between the UI thread and the
 * counter thread.
 */
package com.beldevo.helpdesk.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.baidu.mobstat.StatService;
import com.beldevo.applib.utils.ThreadPool;
import com.beldevo.helpdesk.GlobalConstants;
import com.beldevo.helpdesk.LinkApplication;
import com.beldevo.helpdesk.parse.JsonParse;
import com.beldevo.helpdesk.utils.StringUtils;
import com.beldevo.helpdesk.utils.ToastUtils;
import com.beldevo.helpdesk.utils.ViewUtils;
import com.beldevo.im.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 手机验证
 * 
 */
public class LinkAuthSmsActivity extends BaseActivity {
	/**
	 * Null until a send succeeds, so handleNext rejects every code before that.
	 */
	private String sms_code;
	private EditText phone;
	private EditText code;
	/**
	 * Written on the UI thread and read by the counter thread, hence volatile.
	 */
	private volatile boolean isStop;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_authsms);

		initView();
		addListener();
	}

	@Override
	protected void onResume() {
		super.onResume();
		isStop = false;
		StatService.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		isStop = true;
	}

	@Override
	public void back(View v) {
		finish();
	}

	private void initView() {
		phone = (EditText) findViewById(R.id.phone);
		code = (EditText) findViewById(R.id.code);
	}

	private void addListener() {
		phone.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					String str = phone.getEditableText().toString();
					// Only warns when focus leaves the field; it doesn't block sending.
					if (str == null || "".equals(str) || !StringUtils.isMobile(str)) {
						ToastUtils.show(LinkAuthSmsActivity.this, "请输入正确手机格式");
					}
				}
			}
		});
	}

	// 距上次发送短信经过的秒数，为0时允许再次发送
	private volatile int seconds = 0;

	public void handleSendCode(View v) {
		if (!ViewUtils.isFastDoubleClick()) {
			// A nonzero counter means a cooldown is still running.
			if (seconds != 0) {
				ToastUtils.show(this, "发短信的频率过高，请稍后再试");
				return;
			}
			String phoneStr = phone.getEditableText().toString();
			// Empty or malformed numbers return silently; the focus check is what shows a warning.
			if (StringUtils.isEmpty(phoneStr)) {
				return;
			}

			// 手机格式错误
			if (!StringUtils.isMobile(phoneStr)) {
				return;
			}

			// Counts up once per second to 60, then resets to 0; the cooldown starts before the
			// request is sent and runs whatever the reply. It stops early once isStop is set in
			// onDestroy.
			ThreadPool.execTask(new Runnable() {
				@Override
				public void run() {
					while (seconds < 60) {
						if (isStop) {
							return;
						}
						seconds++;
						try {
							Thread.sleep(1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
					seconds = 0;
				}
			});

			try {
				JSONObject paramJson = new JSONObject();
				paramJson.put("Phonenum", phoneStr);
				// No progress dialog here, so the no-argument ErrorListener only shows a toast.
				JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, GlobalConstants.WebApi.SEND_SMS, paramJson, new SmsListener(), new ErrorListener());
				LinkApplication.getInstance().getRequestQueue().add(request);
			} catch (Exception e) {

				e.printStackTrace();
			}

		}
	}

	public void handleNext(View v) {
		if (!ViewUtils.isFastDoubleClick()) {
			String codeStr = code.getEditableText().toString();

			// Exact string match against the code kept from the last successful send.
			if (StringUtils.isEmpty(sms_code) || !sms_code.equals(codeStr)) {
				ToastUtils.show(this, "验证码有误");
				return;
			}

			// A missing extra gives -1, so only type 1 continues to registration; any other type
			// just finishes.
			if (getIntent().getIntExtra("type", -1) == 1) {
				startActivity(new Intent(this, LinkRegisterActivity.class).putExtra("phone", phone.getEditableText().toString()));
			}
			finish();

		}
	}

	private class SmsListener implements Response.Listener<JSONObject> {
		@Override
		public void onResponse(JSONObject response) {
			try {
				String responseStr = JsonParse.checkCode(response);
				if (StringUtils.isEmpty(responseStr)) {
					ToastUtils.show(LinkAuthSmsActivity.this, "发送成功");
					// The reply's "Msg" value is kept as the code the user must enter.
					sms_code = response.getString("Msg");
				} else {
					ToastUtils.show(LinkAuthSmsActivity.this, responseStr);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
}
