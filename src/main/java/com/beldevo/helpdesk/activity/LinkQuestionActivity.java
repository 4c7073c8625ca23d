/*
 * Lets the user send a question to the expert whose id arrives in the "id" intent extra, and
 * closes at once if that extra is missing. handleSubmit posts the stored phone, expert id and
 * question text as JSON through the application's Volley queue and shows a progress dialog, which
 * the response listeners dismiss. When the response counts as successful, QuestionListener sends
 * the same question as a chat text to the "service_agent" conversation through sendMessage and
 * then finishes the activity. sendMessage reads the content field itself, so it relies on that
 * field still holding the submitted text.
 */
package com.beldevo.helpdesk.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.beldevo.applib.utils.UserPreferenceUtils;
import com.beldevo.helpdesk.LinkApplication;
import com.beldevo.helpdesk.parse.JsonParse;
import com.beldevo.helpdesk.utils.StringUtils;
import com.beldevo.helpdesk.utils.ToastUtils;
import com.beldevo.helpdesk.utils.ViewUtils;
import com.beldevo.im.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 向行家提交问题
 *
 */
public class LinkQuestionActivity extends BaseActivity {

	/**
	 * Id of the expert being asked, or -1 when the intent carried no "id" extra.
	 */
	private int id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		id = getIntent().getIntExtra("id", -1);
		if (id == -1) {
			// The activity finishes without setting a layout, so handleSubmit can never run with
			// the -1 id.
			back(null);
		} else {
			setContentView(R.layout.a_question);
		}
	}

	@Override
	public void back(View view) {
		finish();
	}

	public void handleSubmit(View v) {
		// Rapid repeat taps are dropped, so one tap cannot queue two identical submissions.
		if (ViewUtils.isFastDoubleClick())
			return;
		String content = ((EditText) findViewById(R.id.content)).getEditableText().toString();

		// Empty input returns silently, before any dialog is shown or request is built.
		if (StringUtils.isEmpty(content)) {
			return;
		}

		ProgressDialog dialog = new ProgressDialog(LinkQuestionActivity.this);
		// Tapping outside cannot close the dialog, so only the listeners or the catch block below
		// dismiss it.
		dialog.setCanceledOnTouchOutside(false);
		dialog.setMessage("正在提交中...");
		dialog.show();

		try {
			JSONObject params = new JSONObject();
			params.put("username", UserPreferenceUtils.getInstance().getPhone());
			params.put("expertid", id);
			params.put("describe", content);

			// The same dialog goes to both the success listener and ErrorListener, so whichever
			// one is called can close it.
			JsonObjectRequest request = new JsonObjectRequest(Method.POST, "https://api.service.example/adviser/api/user/submitquestion", params,
					new QuestionListener(dialog), new ErrorListener(dialog));
			LinkApplication.getInstance().getRequestQueue().add(request);
		} catch (Exception e) {
			// Building the JSON or queueing the request failed, so the dialog is closed here and a
			// request-error toast is shown instead.
			if (dialog != null)
				dialog.cancel();
			ToastUtils.show(LinkQuestionActivity.this, "请求异常");
		}
	}

	public void sendMessage() {
		// Builds a three-line text: the user's phone, the expert name from the "name" extra, and
		// the question typed in the content field.
		String content = "用户: " + UserPreferenceUtils.getInstance().getPhone() + "\n行家: " + getIntent().getStringExtra("name") + "\n问题: "
				+ ((EditText) findViewById(R.id.content)).getEditableText().toString();
		EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);

		TextMessageBody txtBody = new TextMessageBody(content);
		message.addBody(txtBody);

		message.setReceipt("service_agent");
		// The message is added to the local "service_agent" conversation before sending, so it
		// shows in local history whatever the send outcome is.
		EMConversation conversation = EMChatManager.getInstance().getConversation("service_agent");
		conversation.addMessage(message);

		// Sending is asynchronous, and only success is logged; onError and onProgress do nothing.
		EMChatManager.getInstance().sendMessage(message, new EMCallBack() {

			@Override
			public void onSuccess() {
				Log.i("info", "onSuccess");
			}

			@Override
			public void onError(int code, String error) {

			}

			@Override
			public void onProgress(int progress, String status) {

			}
		});
	}

	private class QuestionListener implements Response.Listener<JSONObject> {

		private ProgressDialog dialog;

		public QuestionListener(ProgressDialog dialog) {
			this.dialog = dialog;
		}

		@Override
		public void onResponse(JSONObject response) {
			// The dialog is dismissed before parsing, so it closes even when parsing throws.
			if (dialog != null)
				dialog.cancel();

			try {
				// An empty message from checkCode is treated as success; any other text is the
				// server's reason and is shown as a toast.
				String msg = JsonParse.checkCode(response);
				if (StringUtils.isEmpty(msg)) {
					ToastUtils.show(LinkQuestionActivity.this, "提交成功");
					// The chat message is sent before finish, while the content field still holds
					// the question.
					sendMessage();
					finish();
				} else {
					ToastUtils.show(LinkQuestionActivity.this, msg);
				}

			} catch (JSONException e) {
				// A parse failure is only printed, with no toast, and the activity stays open.
				e.printStackTrace();
			}
		}
	}
}
