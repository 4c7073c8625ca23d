/*
 * Fetches the list of expert tags once and lays them out as a grid of four square tiles per row,
 * each showing a rounded picture with the tag name captioned along its bottom. request sends the
 * GET, LabelsListener appends the parsed labels and signals handler, and handler builds the grid
 * on the main thread through initView. initView splits the labels into rows and calls initGrid
 * once per tile. Tapping a tile opens the expert list for that tag's id.
 */
package com.beldevo.helpdesk.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.joooonho.SelectableRoundedImageView;
import com.beldevo.helpdesk.LinkApplication;
import com.beldevo.helpdesk.bean.Label;
import com.beldevo.helpdesk.parse.JsonParse;
import com.beldevo.helpdesk.utils.ScreenUtils;
import com.beldevo.helpdesk.utils.StringUtils;
import com.beldevo.helpdesk.utils.ToastUtils;
import com.beldevo.helpdesk.utils.ViewUtils;
import com.beldevo.im.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class LinkLabelsActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Vertical container that receives one horizontal LinearLayout per row of tiles.
	 */
	private LinearLayout content;

	private List<Label> labels = new ArrayList<Label>();

	protected ImageLoader imageLoader;
	protected DisplayImageOptions options;

	/**
	 * padding, p5 and width are pixel sizes set in initView and read by initGrid for every tile.
	 */
	private float padding;
	private float p5;
	private int width;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_label_more);
		content = (LinearLayout) findViewById(R.id.content);
		request();
	}

	@Override
	public void back(View v) {
		finish();
	}

	private void initView() {
		imageLoader = ImageLoader.getInstance();
		options = new DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheOnDisc(true).bitmapConfig(Bitmap.Config.ARGB_8888)
				.build();
		final int rectCols = 4;
		LinearLayout newRow = null;
		int currentRow = -1;
		padding = ScreenUtils.dpToPx(this, 20);
		p5 = ScreenUtils.dpToPx(this, 5);
		// Four tiles share the content width minus four paddings; for example, with 1080 px and
		// padding at 60 px, each tile is (1080 - 240) / 4 = 210 px. This relies on content already
		// having been laid out when the handler runs.
		width = (int) ((content.getWidth() - 4 * padding) / rectCols);
		for (int i = 0; i < labels.size(); i++) {
			// Label i goes to row i / 4, column i % 4; six labels give one full row and a second
			// row of two tiles.
			int row = i / rectCols;
			int col = i % rectCols;
			// A new row layout is created whenever the row index changes, and later tiles are
			// added to it until the next change.
			if (currentRow != row) {
				newRow = new LinearLayout(this);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				params.bottomMargin = (int) padding;
				newRow.setHorizontalGravity(Gravity.NO_GRAVITY);
				content.addView(newRow, params);
				currentRow = row;
			}
			initGrid(i, col, newRow);
		}
	}

	private void initGrid(int index, int col, LinearLayout row) {
		FrameLayout frame = new FrameLayout(this);
		SelectableRoundedImageView iv = new SelectableRoundedImageView(this);
		FrameLayout.LayoutParams p_iv = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT);
		iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
		iv.setCornerRadiiDP(6, 6, 6, 6);
		frame.addView(iv, p_iv);

		TextView tv = new TextView(this);
		FrameLayout.LayoutParams p_tv = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.WRAP_CONTENT);
		p_tv.gravity = Gravity.BOTTOM | Gravity.CENTER;
		p_tv.bottomMargin = (int) p5;
		tv.setTextColor(Color.WHITE);
		tv.setTextSize(12);
		tv.setBackgroundColor(Color.argb(120, 0, 0, 0));
		frame.addView(tv, p_tv);

		LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(width, width);
		// Only the last of the four columns gets no right margin, so three gaps sit between the
		// tiles.
		if (col != 3) {
			p.rightMargin = (int) padding;
		}
		row.addView(frame, p);

		Label l = labels.get(index);
		// The Label is stored as the tile's tag so that onClick can read it back without any index
		// bookkeeping.
		frame.setTag(l);
		frame.setOnClickListener(this);
		tv.setText(l.getTag());
		imageLoader.displayImage(l.getPicture(), iv, options);
	}

	@Override
	public void onClick(View v) {
		// Every tile built by initGrid carries a Label tag; its id becomes the "tagid" extra that
		// the expert list requires.
		Label l = (Label) v.getTag();
		startActivity(new Intent(LinkLabelsActivity.this,
				LinkLabelHangjiaActivity.class).putExtra("tagid", l.getId()));
	}

	private class LabelsListener implements Response.Listener<JSONObject> {

		@Override
		public void onResponse(JSONObject response) {
			try {
				String msg = JsonParse.checkCode(response);
				if (StringUtils.isEmpty(msg)) {
					// Parsed labels are added to the existing list, and the grid is built from the
					// full list once handler receives message 0.
					labels.addAll(JsonParse.json2LabelList2(response));
					handler.sendEmptyMessage(0);
				} else {
					handler.obtainMessage(1, msg).sendToTarget();
				}
			} catch (JSONException e) {
				handler.obtainMessage(
						1,
						getResources().getString(
								R.string.parse_json_error)).sendToTarget();
			}
		}
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				initView();
				break;

			case 1:
				// On an error only a toast is shown; the grid stays empty and no retry is made.
				ToastUtils.show(LinkLabelsActivity.this, msg.obj.toString());
				break;
			}
		}
	};

	private void request() {
		// A call inside the double-click window returns without sending any request.
		if (ViewUtils.isFastDoubleClick()) {
			return;
		}
		JsonObjectRequest request = new JsonObjectRequest(Method.GET,
				"https://api.advisor.example/adviser/api/user/experttaglist?type=0", null, new LabelsListener(),
				new ErrorListener());
		LinkApplication.getInstance().getRequestQueue().add(request);
	}
}
