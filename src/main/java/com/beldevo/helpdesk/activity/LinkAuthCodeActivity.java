/*
 * Screen where the user types an invitation code and taps next. handleNext posts the code to the
 * AUTH_CODE endpoint behind a progress dialog; AuthListener treats an empty result from
 * JsonParse.checkCode as success, opens LinkAuthSmsActivity with the code and type 1, and closes
 * this screen. Failures go through BaseActivity.ErrorListener, which closes the same dialog.
 * StatService onResume/onPause calls are paired for page statistics.
 */
package com.beldevo.helpdesk.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.baidu.mobstat.StatService;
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
 * 邀请码
 * 
 */
public class LinkAuthCodeActivity extends BaseActivity {
	/**
	 * Kept in a field so AuthListener can forward the same code to the SMS screen.
	 */
	private String codeStr;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_authcode);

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

	@Override
	public void back(View v) {
		finish();
	}

	public void handleNext(View v) {
		// Rapid repeat taps are ignored so only one request is sent.
		if (!ViewUtils.isFastDoubleClick()) {
			EditText code = (EditText) findViewById(R.id.code);
			codeStr = code.getEditableText().toString();
			// An empty code does nothing and shows no message.
			if (!StringUtils.isEmpty(codeStr)) {
				final ProgressDialog dialog = new ProgressDialog(this);
				dialog.setCanceledOnTouchOutside(false);
				dialog.setMessage("正在验证中...");
				dialog.show();

				try {
					JSONObject paramJson = new JSONObject();
					paramJson.put("code", codeStr);

					// The same dialog goes to both listeners, so either outcome closes it.
					JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, GlobalConstants.WebApi.AUTH_CODE, paramJson, new AuthListener(dialog), new ErrorListener(dialog));
					LinkApplication.getInstance().getRequestQueue().add(request);
				} catch (Exception e) {
					// Closes the dialog if building the JSON or the request throws, since no
					// listener would run then.
					if (dialog != null) {
						dialog.cancel();
					}
				}
			}
		}
	}

	private class AuthListener implements Response.Listener<JSONObject> {
		private ProgressDialog dialog;

		public AuthListener(ProgressDialog dialog) {
			this.dialog = dialog;
		}

		@Override
		public void onResponse(JSONObject response) {
			if (dialog != null) {
				dialog.cancel();
			}

			try {
				String responseStr = JsonParse.checkCode(response);
				if (StringUtils.isEmpty(responseStr)) {
					ToastUtils.show(LinkAuthCodeActivity.this, "验证码有效");
					// Type 1 tells the SMS screen to continue to registration after verification.
					startActivity(new Intent(LinkAuthCodeActivity.this, LinkAuthSmsActivity.class).putExtra("code", codeStr).putExtra("type", 1));

					// Finishing means back from the SMS screen won't return to the code entry.
					finish();
				} else {
					ToastUtils.show(LinkAuthCodeActivity.this, "验证码无效");
				}
			} catch (JSONException e) {
				e.printStackTrace();
				// A malformed response only shows a toast; the screen stays open for another try.
				ToastUtils.show(LinkAuthCodeActivity.this, getResources().getString(R.string.parse_json_error));
			}
		}
	}

}
