/*
 * Edits one profile field chosen by the "tag" extra: 0 nickname, 1 email, 2 sex, 3 area. initView
 * shows either a text editor prefilled with the "content" extra or a two-option picker for sex.
 * handleSave builds a JSON body in the params field and POSTs it with Volley. On a success reply,
 * UserListener copies the sent value from params into UserPreferenceUtils and finishes, so the
 * caller's refresh sees the new value.
 */
package com.beldevo.helpdesk.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.baidu.mobstat.StatService;
import com.beldevo.applib.utils.UserPreferenceUtils;
import com.beldevo.helpdesk.LinkApplication;
import com.beldevo.helpdesk.parse.JsonParse;
import com.beldevo.helpdesk.utils.StringUtils;
import com.beldevo.helpdesk.utils.ToastUtils;
import com.beldevo.im.R;

import org.json.JSONException;
import org.json.JSONObject;

public class LinkMineUpdateActivity extends BaseActivity implements
		View.OnClickListener {
	/**
	 * -1 when the extra is missing, in which case initView reveals no layout.
	 */
	private int tag;
	private EditText update_content;
	private View item1;
	private View item2;
	/**
	 * Shared between handleSave and UserListener. The listener reads the saved value back from it,
	 * so it must not be replaced while a request is pending.
	 */
	private JSONObject params;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_myupdate);
		tag = getIntent().getIntExtra("tag", -1);
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// StatService hooks are paired with onPause so each visible period of this screen is
		// reported.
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

	private void initView() {
		update_content = (EditText) findViewById(R.id.update_content);
		switch (tag) {
		case 0:
			findViewById(R.id.layout1).setVisibility(View.VISIBLE);
			((TextView) findViewById(R.id.title)).setText("昵称");
			update_content.setHint("昵称");
			String content = getIntent().getStringExtra("content");
			if (!StringUtils.isEmpty(content)) {
				update_content.setText(content);
				update_content.setSelection(update_content.length());
			}
			break;
		case 1:
			findViewById(R.id.layout1).setVisibility(View.VISIBLE);
			((TextView) findViewById(R.id.title)).setText("邮箱");
			update_content.setHint("邮箱");
			content = getIntent().getStringExtra("content");
			if (!StringUtils.isEmpty(content)) {
				update_content.setText(content);
				update_content.setSelection(update_content.length());
			}
			break;
		case 2:
			findViewById(R.id.layout2).setVisibility(View.VISIBLE);
			((TextView) findViewById(R.id.title)).setText("性别");
			item1 = findViewById(R.id.item1);
			item2 = findViewById(R.id.item2);
			// The first option is selected by default, so a save without any tap sends the first
			// option's value.
			item1.setSelected(true);
			item1.setOnClickListener(this);
			item2.setOnClickListener(this);
			break;
		case 3:
			findViewById(R.id.layout1).setVisibility(View.VISIBLE);
			((TextView) findViewById(R.id.title)).setText("地区");
			update_content.setHint("地区");
			content = getIntent().getStringExtra("content");
			if (!StringUtils.isEmpty(content)) {
				update_content.setText(content);
				update_content.setSelection(update_content.length());
			}
			break;
		}
	}

	/**
	 * Keeps exactly one of the two options selected. Tapping the unselected one moves the
	 * selection to it; tapping the selected one does nothing.
	 */
	@Override
	public void onClick(View v) {
		if (!v.isSelected()) {
			if (item1.isSelected()) {
				item1.setSelected(false);
				v.setSelected(true);
			} else {
				item2.setSelected(false);
				v.setSelected(true);
			}
		}
	}

	/**
	 * Text fields must be non-empty: for tags 0, 1 and 3 an empty text returns without a request.
	 * An email failing StringUtils.isEmail shows a toast and returns. Sex is sent only in the
	 * empty-text branch, which holds for tag 2 because initView never fills the text box for it.
	 * Every request also carries the stored phone as Username.
	 */
	public void handleSave(View v) {
		params = new JSONObject();
		String update_content = ((EditText) findViewById(R.id.update_content))
				.getEditableText().toString();
		try {
			if (!StringUtils.isEmpty(update_content)) {
				switch (tag) {
				case 0:
					params.put("Nickname", update_content);
					break;
				case 1:
					if (!StringUtils.isEmail(update_content)) {
						ToastUtils.show(this, "邮箱格式不正确");
						return;
					}
					params.put("Email", update_content);
					break;
				case 3:
					params.put("Area", update_content);
					break;
				}
			} else {
				if (tag == 2) {
					params.put("Sex", item1.isSelected() ? "男" : "女");
				} else {
					return;
				}
			}
			params.put("Username", UserPreferenceUtils.getInstance().getPhone());
			JsonObjectRequest request = new JsonObjectRequest(
					Request.Method.POST,
					"https://api.helpdesk.example/adviser/api/user/adduserinfo",
					params, new UserListener(), new ErrorListener());
			LinkApplication.getInstance().getRequestQueue().add(request);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * A non-empty checkCode message is shown and the screen stays open for another try. On success
	 * the tag picks which key to read back from params.
	 */
	private class UserListener implements Response.Listener<JSONObject> {

		@Override
		public void onResponse(JSONObject response) {
			try {
				String msg = JsonParse.checkCode(response);
				if (StringUtils.isEmpty(msg)) {
					ToastUtils.show(LinkMineUpdateActivity.this, "修改成功");
					switch (tag) {
					case 0:
						UserPreferenceUtils.getInstance().setNickname(
								params.getString("Nickname"));
						break;
					case 1:
						UserPreferenceUtils.getInstance().setMail(
								params.getString("Email"));
						break;
					case 2:
						UserPreferenceUtils.getInstance().setSex(
								params.getString("Sex"));
						break;
					case 3:
						UserPreferenceUtils.getInstance().setArea(
								params.getString("Area"));
						break;
					}
					finish();
				} else {
					ToastUtils.show(LinkMineUpdateActivity.this, msg);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

}
