/*
 * Screen that asks for password recovery by phone number. handleSubmit validates the number, shows
 * a progress dialog and posts the number as username. ForgetListener closes the dialog and always
 * shows the server's Msg text. It finishes the screen only when checkCode reports no error.
 */
package com.beldevo.helpdesk.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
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
 * 找回密码
 * 
 */
public class LinkForgetActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_forget);
	}

	@Override
	public void back(View v) {
		finish();
	}

	public void handleSubmit(View v) {
		if (ViewUtils.isFastDoubleClick())
			return;
		String phoneStr = ((EditText) findViewById(R.id.phone)).getEditableText().toString().trim();

		// Empty or non-mobile input stops here with a toast, before any dialog is shown.
		if (StringUtils.isEmpty(phoneStr) || !StringUtils.isMobile(phoneStr)) {
			ToastUtils.show(this, "请输入正确的手机号");
			return;
		}

		ProgressDialog dialog = new ProgressDialog(this);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setMessage("正在提交中...");
		dialog.show();

		try {
			JSONObject params = new JSONObject();
			// Only the typed phone number is sent; the stored account is not used here.
			params.put("username", phoneStr);

			JsonObjectRequest request = new JsonObjectRequest(Method.POST, GlobalConstants.WebApi.RETRIEVE_PWD, params,
					new ForgetListener(dialog), new ErrorListener(dialog));
			LinkApplication.getInstance().getRequestQueue().add(request);
		} catch (Exception e) {
			// Reached only if building or queueing the request throws. The dialog is closed
			// because no listener will run.
			if (dialog != null)
				dialog.cancel();
			ToastUtils.show(this, "请求异常");
		}
	}

	private class ForgetListener implements Response.Listener<JSONObject> {

		private ProgressDialog dialog;

		public ForgetListener(ProgressDialog dialog) {
			this.dialog = dialog;
		}

		@Override
		public void onResponse(JSONObject response) {
			if (dialog != null)
				dialog.cancel();

			try {
				String msg = JsonParse.checkCode(response);
				// Msg is read for both outcomes, so a reply without it throws JSONException and
				// the screen stays open.
				ToastUtils.show(LinkForgetActivity.this, response.getString("Msg"));
				if (StringUtils.isEmpty(msg))
					finish();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
}
