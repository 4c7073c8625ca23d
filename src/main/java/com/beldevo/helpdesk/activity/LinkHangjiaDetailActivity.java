/*
 * Shows one expert chosen by the id extra. onCreate sets the layout, wires the topic list and
 * requests the details; DetailListener then fills in the name, job, introduction, photo and
 * topics. handleHouse posts the expert to the user's favorites and handleQuestion opens the
 * question screen. Both actions and each topic click ignore fast double taps. The expert's name
 * comes only from the detail reply and is passed on to the topic and question screens.
 */
package com.beldevo.helpdesk.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.beldevo.applib.utils.UserPreferenceUtils;
import com.beldevo.helpdesk.GlobalConstants;
import com.beldevo.helpdesk.LinkApplication;
import com.beldevo.helpdesk.adapter.MyBaseAdapter;
import com.beldevo.helpdesk.bean.HangjiaDetail;
import com.beldevo.helpdesk.bean.Topic;
import com.beldevo.helpdesk.parse.JsonParse;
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

/**
 * 行家详情
 * 
 */
public class LinkHangjiaDetailActivity extends BaseActivity {

	/**
	 * Expert id from the intent; -1 marks a missing extra.
	 */
	private int id;
	/**
	 * Null until DetailListener succeeds, so screens opened earlier receive a null name.
	 */
	private String name;
	/**
	 * The same list object backs TopicAdapter, so it is refilled in place rather than replaced.
	 */
	private List<Topic> topics = new ArrayList<Topic>();
	private TopicAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		id = getIntent().getIntExtra("id", -1);
		// Without an id the activity finishes at once and never sets a layout or sends a request.
		if (id == -1) {
			back(null);
		} else {
			setContentView(R.layout.a_hangjia_detail);
			initView();
			request();
		}
	}

	@Override
	public void back(View v) {
		finish();
	}

	private void initView() {
		ListView list = (ListView) findViewById(R.id.topic_list);
		adapter = new TopicAdapter(topics);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long itemId) {
				if (!ViewUtils.isFastDoubleClick()) {
					Topic t = (Topic) parent.getItemAtPosition(position);
					// The whole Topic is passed as an extra, together with the expert's name.
					startActivity(new Intent(LinkHangjiaDetailActivity.this, LinkTopicDetailActivity.class).putExtra("topic", t).putExtra("name", name));
				}
			}
		});
	}

	private void request() {
		// GET request carrying the expert id and the stored phone as query parameters, with no
		// JSON body.
		JsonObjectRequest request = new JsonObjectRequest(Method.GET, GlobalConstants.WebApi.HANGJIA_DETAIL + "?id=" + id + "&username="
				+ UserPreferenceUtils.getInstance().getPhone(), null, new DetailListener(), new ErrorListener());
		LinkApplication.getInstance().getRequestQueue().add(request);
	}

	public void handleHouse(View v) {
		if (ViewUtils.isFastDoubleClick())
			return;
		// HouseListener closes the dialog when a reply arrives, and the catch below closes it if
		// queueing fails.
		ProgressDialog dialog = new ProgressDialog(this);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setMessage("正在收藏中...");
		dialog.show();

		try {
			JSONObject params = new JSONObject();
			params.put("username", UserPreferenceUtils.getInstance().getPhone());
			params.put("expertid", id);

			JsonObjectRequest request = new JsonObjectRequest(Method.POST, GlobalConstants.WebApi.HOUSE, params,
					new HouseListener(dialog), new ErrorListener(dialog));
			LinkApplication.getInstance().getRequestQueue().add(request);
		} catch (Exception e) {
			if (dialog != null)
				dialog.cancel();
			ToastUtils.show(this, "请求异常");
		}
	}

	public void handleQuestion(View v) {
		// Opens the question screen with the expert id and the current name, which may still be
		// null.
		if (!ViewUtils.isFastDoubleClick())
			startActivity(new Intent(this, LinkQuestionActivity.class).putExtra("id", id).putExtra("name", name));
	}

	private class DetailListener implements Response.Listener<JSONObject> {

		@Override
		public void onResponse(JSONObject response) {
			try {
				String msg = JsonParse.checkCode(response);
				if (StringUtils.isEmpty(msg)) {
					// JsonParse reads the detail fields and the topic list from the same reply.
					HangjiaDetail d = JsonParse.json2HangjiaDetail(response);
					name = d.getName();
					((TextView) findViewById(R.id.name)).setText(name);
					((TextView) findViewById(R.id.job)).setText(d.getJob());
					((TextView) findViewById(R.id.introduction)).setText(d.getIntroduction());
					// The default head image covers loading, an empty photo address and a failed
					// load. The picture is cached in memory and on disk.
					DisplayImageOptions options = new DisplayImageOptions.Builder()
							.showImageOnLoading(R.drawable.head)
							.showImageForEmptyUri(R.drawable.head)
							.showImageOnFail(R.drawable.head).cacheInMemory(true)
							.cacheOnDisc(true).bitmapConfig(Bitmap.Config.ARGB_8888)
							.build();
					ImageLoader.getInstance().displayImage(d.getPhoto(), (ImageView) findViewById(R.id.head), options);

					// Clearing, then addAll, then notifyDataSetChanged lets the adapter see the
					// new topics.
					topics.clear();
					topics.addAll(JsonParse.json2TopicList(response));
					adapter.notifyDataSetChanged();
				} else {
					ToastUtils.show(LinkHangjiaDetailActivity.this, msg);
				}
			} catch (JSONException e) {
				// A parse failure shows a toast here, while HouseListener only prints the trace.
				ToastUtils.show(LinkHangjiaDetailActivity.this, getResources().getString(R.string.parse_json_error));
			}
		}
	}

	private class HouseListener implements Response.Listener<JSONObject> {

		private ProgressDialog dialog;

		public HouseListener(ProgressDialog dialog) {
			this.dialog = dialog;
		}

		@Override
		public void onResponse(JSONObject response) {
			if (dialog != null)
				dialog.cancel();

			try {
				String msg = JsonParse.checkCode(response);
				if (StringUtils.isEmpty(msg)) {
					ToastUtils.show(LinkHangjiaDetailActivity.this, "收藏成功");
				} else {
					ToastUtils.show(LinkHangjiaDetailActivity.this, msg);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	// 话题列表, 一行一个标题
	private class TopicAdapter extends MyBaseAdapter<Topic> {

		public TopicAdapter(List<Topic> dataSet) {
			// Rows show text only, and 0 is passed as defaultImg.
			super(LinkHangjiaDetailActivity.this, dataSet, R.layout.a_topic_item, 0);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses a recycled row when one is given. The cast requires the root view of
			// a_topic_item to be a TextView.
			if (convertView == null)
				convertView = layoutInflater.inflate(layoutRes, parent, false);
			((TextView) convertView).setText(dataSet.get(position).getTopictitle());
			return convertView;
		}
	}
}
