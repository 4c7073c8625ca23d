/*
 * Screen that changes the account password. handleSave checks both fields, shows a progress dialog
 * and posts the stored phone with the old and new passwords as JSON. ChangeListener closes the
 * dialog, then either finishes with RESULT_OK or shows the server's message.
 */
package com.beldevo.helpdesk.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.beldevo.applib.utils.UserPreferenceUtils;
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
 * 修改密码
 * 
 */
public class LinkChangeActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_change);
	}

	@Override
	public void back(View v) {
		finish();
	}

	/**
	 * A password passes only if it is non-empty, contains no Chinese characters and is accepted by
	 * StringUtils.isAuthOk.
	 */
	private boolean isPwdOk(String s) {
		return !StringUtils.isEmpty(s) && !StringUtils.isChineseChar(s) && StringUtils.isAuthOk(s);
	}

	public void handleSave(View v) {
		if (ViewUtils.isFastDoubleClick())
			return;
		// Both inputs are trimmed, so surrounding spaces never reach the server.
		String oldStr = ((EditText) findViewById(R.id.oldpwd)).getEditableText().toString().trim();
		String newStr = ((EditText) findViewById(R.id.newpwd)).getEditableText().toString().trim();

		// If either field is bad, a single toast is shown before any dialog or request.
		if (!isPwdOk(oldStr) || !isPwdOk(newStr)) {
			ToastUtils.show(this, "请输入正确格式的密码");
			return;
		}

		// The dialog is handed to both listeners, and touching outside it does not dismiss it.
		ProgressDialog dialog = new ProgressDialog(this);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setMessage("正在提交中...");
		dialog.show();

		try {
			JSONObject params = new JSONObject();
			params.put("username", UserPreferenceUtils.getInstance().getPhone());
			params.put("oldpassword", oldStr);
			params.put("newpassword", newStr);

			JsonObjectRequest request = new JsonObjectRequest(Method.POST, GlobalConstants.WebApi.CHANGE_PWD, params,
					new ChangeListener(dialog), new ErrorListener(dialog));
			LinkApplication.getInstance().getRequestQueue().add(request);
		} catch (Exception e) {
			// Reached when building the JSON or queueing the request throws. The dialog is closed
			// here because no listener will run.
			if (dialog != null)
				dialog.cancel();
			ToastUtils.show(this, "请求异常");
		}
	}

	private class ChangeListener implements Response.Listener<JSONObject> {

		private ProgressDialog dialog;

		public ChangeListener(ProgressDialog dialog) {
			this.dialog = dialog;
		}

		@Override
		public void onResponse(JSONObject response) {
			if (dialog != null)
				dialog.cancel();

			try {
				String msg = JsonParse.checkCode(response);
				// An empty message from checkCode counts as success. Any other message is shown as
				// the error.
				if (StringUtils.isEmpty(msg)) {
					ToastUtils.show(LinkChangeActivity.this, "修改成功");
					setResult(RESULT_OK);
					finish();
				} else {
					ToastUtils.show(LinkChangeActivity.this, msg);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
}
