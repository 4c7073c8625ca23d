/*
 * Free-trial application screen where the user picks any number of Yetai entries and submits them
 * with the phone number from the intent. The entries are cached in the shared
 * GlobalConstants.yetais list. When that list is empty, requestYetai fetches it, YetaiListener
 * fills the cache and posts to handler, and handleMessage builds the grid through initYetai.
 * Otherwise the grid is built straight away from the cache. Tiles toggle their selected state and
 * their membership in chooseYetais, and handleTry posts the chosen ids. TryListener then opens
 * LinkThankActivity and closes this screen on success.
 */
package com.beldevo.helpdesk.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.GridLayout;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.baidu.mobstat.StatService;
import com.beldevo.helpdesk.GlobalConstants;
import com.beldevo.helpdesk.LinkApplication;
import com.beldevo.helpdesk.bean.Yetai;
import com.beldevo.helpdesk.parse.JsonParse;
import com.beldevo.helpdesk.utils.StringUtils;
import com.beldevo.helpdesk.utils.ToastUtils;
import com.beldevo.helpdesk.utils.ViewUtils;
import com.beldevo.im.R;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 免费试用
 * 
 *
 */
public class LinkTryActivity extends BaseActivity {

	/**
	 * Vertical container that receives one four-column GridLayout per row of entries.
	 */
	private LinearLayout yetai_layout;

	/**
	 * A single listener is shared by all tiles and tells them apart by the Yetai stored in each
	 * tile's tag.
	 */
	private YetaiClickListener yetaiClickListener = new YetaiClickListener();

	private Resources resources;

	/**
	 * Entries in the order they were tapped; remove uses equals, and the tag holds the same
	 * instance taken from the shared list.
	 */
	private List<Yetai> chooseYetais = new LinkedList<Yetai>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_try);

		resources = getResources();
		initView();
		// A non-empty cache, filled earlier by this or another screen, skips the network request.
		if (GlobalConstants.yetais.size() == 0) {
			requestYetai();
		} else {
			initYetai();
		}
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
		yetai_layout = (LinearLayout) findViewById(R.id.yetai_layout);
	}

	private void initYetai() {
		int dp15 = (int) resources.getDimension(R.dimen.dp15);
		int dp8 = (int) resources.getDimension(R.dimen.dp8);

		int row;
		// Ceiling division by four: for example, 10 entries give 10/4 = 2 with a remainder, so 3
		// rows, while 8 entries give exactly 2 rows.
		if (GlobalConstants.yetais.size() % 4 == 0) {
			row = GlobalConstants.yetais.size() / 4;
		} else {
			row = GlobalConstants.yetais.size() / 4 + 1;
		}

		for (int i = 0; i < row; i++) {
			GridLayout rowLayout = new GridLayout(this);
			rowLayout.setColumnCount(4);
			rowLayout.setOrientation(GridLayout.HORIZONTAL);

			LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			p.topMargin = dp15;

			// j is an absolute index into the entry list, covering four slots per row; row 2, for
			// example, covers j = 8 to 11.
			for (int j = i * 4; j < i * 4 + 4; j++) {
				TextView yetai = new TextView(LinkTryActivity.this);

				// Slots past the end still get a blank TextView with no tag or listener, so the
				// last row keeps four equal columns; with 10 entries, j = 10 and 11 are blank.
				if (j < GlobalConstants.yetais.size()) {
					yetai.setOnClickListener(yetaiClickListener);
					yetai.setTag(GlobalConstants.yetais.get(j));
					yetai.setText(GlobalConstants.yetais.get(j).getFormat());
					yetai.setTextSize(16);
					// A color state list is used, so the text color can follow the tile's selected
					// state set by the click listener.
					yetai.setTextColor(resources.getColorStateList(R.color.yetai_text_color));
					yetai.setBackgroundResource(R.drawable.yetai_btn_bg);
					yetai.setGravity(Gravity.CENTER);
					yetai.setPadding(0, dp8, 0, dp8);
				}

				// Each cell gets weight 1 in its column, so the four columns share the row width
				// equally.
				GridLayout.Spec rowSpec = GridLayout.spec(0, 1f);
				GridLayout.Spec columnSpec = GridLayout.spec(j % 4, 1f);
				GridLayout.LayoutParams params = new GridLayout.LayoutParams(rowSpec, columnSpec);
				params.setGravity(Gravity.FILL);

				// Outer cells get a margin only on their inner side and middle cells on both
				// sides, so neighbouring tiles are separated by dp8 + dp8 while the row edges stay
				// flush.
				if (j % 4 == 0) {
					params.setMargins(0, 0, dp8, 0);
				} else if (j % 4 == 3) {
					params.setMargins(dp8, 0, 0, 0);
				} else {
					params.setMargins(dp8, 0, dp8, 0);
				}

				rowLayout.addView(yetai, params);
			}
			yetai_layout.addView(rowLayout, p);
		}
	}

	@Override
	public void back(View v) {
		finish();
	}

	public void handleTry(View v) {
		if (ViewUtils.isFastDoubleClick())
			return;

		ProgressDialog dialog = new ProgressDialog(LinkTryActivity.this);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setMessage("正在申请中...");
		dialog.show();

		try {
			JSONObject params = new JSONObject();
			// The phone comes from the intent, not from the stored user.
			params.put("phone", getIntent().getStringExtra("phone"));

			// When nothing is chosen, the "data" key is left out entirely rather than sent as an
			// empty array.
			if (chooseYetais.size() > 0) {
				JSONArray arr = new JSONArray();
				for (Yetai chosen : chooseYetais) {
					JSONObject item = new JSONObject();
					item.put("id", chosen.getId());
					arr.put(item);
				}
				params.put("data", arr);
			}

			JsonObjectRequest request = new JsonObjectRequest(Method.POST, "https://api.service.example/adviser/api/user/AddApplyForReg", params,
					new TryListener(dialog), new ErrorListener(dialog));
			LinkApplication.getInstance().getRequestQueue().add(request);
		} catch (Exception e) {
			// If building or queueing the request fails, the dialog is closed without any message
			// to the user.
			if (dialog != null)
				dialog.cancel();
		}
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// initYetai adds rows without clearing yetai_layout, so each message handled here adds
			// another full set of rows.
			initYetai();
		}
	};

	/**
	 * 
	 * 选择业态
	 *
	 */
	private class YetaiClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// The view's own selected flag decides whether a tap adds or removes the entry,
			// keeping chooseYetais and the tile states in step.
			if (v.isSelected()) {
				Yetai y = (Yetai) v.getTag();
				chooseYetais.remove(y);
				v.setSelected(false);
			} else {
				Yetai y = (Yetai) v.getTag();
				chooseYetais.add(y);
				v.setSelected(true);
			}
		}
	}

	/**
	 * 
	 * 获取业态监听
	 *
	 */
	private class YetaiListener implements Response.Listener<JSONObject> {

		@Override
		public void onResponse(JSONObject response) {

			Log.i("info", response.toString());

			try {
				String msg = JsonParse.checkCode(response);

				if (StringUtils.isEmpty(msg)) {
					List<Yetai> ys = JsonParse.json2YetaiList(response);

					// A null list leaves the cache as it was, and the handler still runs; with an
					// empty cache, the row count is 0 and nothing is drawn.
					if (ys != null) {
						// The shared list is cleared and refilled in place rather than replaced,
						// so other holders of the same list see the new entries.
						GlobalConstants.yetais.clear();
						GlobalConstants.yetais.addAll(ys);
					}

					// Only a successful response triggers the grid build; an error message from
					// checkCode or a JSON failure leaves the screen without tiles.
					handler.sendEmptyMessage(0);
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 
	 * 请求监听
	 *
	 */
	private class TryListener implements Response.Listener<JSONObject> {

		private ProgressDialog dialog;

		public TryListener(ProgressDialog dialog) {
			this.dialog = dialog;
		}

		@Override
		public void onResponse(JSONObject response) {

			Log.i("info", response.toString());

			// The dialog is dismissed before parsing, so it closes even when parsing fails.
			if (dialog != null)
				dialog.cancel();

			try {
				String msg = JsonParse.checkCode(response);
				if (StringUtils.isEmpty(msg)) {
					ToastUtils.show(LinkTryActivity.this, "申请成功");
					// The thank-you screen is started before this activity finishes, so the user
					// lands on it directly.
					startActivity(new Intent(LinkTryActivity.this, LinkThankActivity.class));
					finish();
				} else {
					ToastUtils.show(LinkTryActivity.this, msg);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				// Unlike the other listeners in these screens, a parse failure here also shows the
				// parse-error string to the user.
				ToastUtils.show(LinkTryActivity.this, getResources().getString(R.string.parse_json_error));
			}
		}
	}

	/**
	 * 
	 * 获取业态
	 *
	 */
	private void requestYetai() {
		// A GET request with no body; its ErrorListener is built without a dialog, since none is
		// shown while the entries load.
		JsonObjectRequest request = new JsonObjectRequest(Method.GET, "https://api.service.example/adviser/api/user/GetRetailFormats", null,
				new YetaiListener(), new ErrorListener());
		LinkApplication.getInstance().getRequestQueue().add(request);

	}

}
