/*
 * Shows the signed-in user's favorites as a pull-to-refresh list, loaded ten rows per page from a
 * JSON endpoint queried with the user's phone. request builds the GET for the current pageNo,
 * HouseListener checks and parses the reply and posts it to handler, and handler appends the rows
 * on the main thread. Every path that sends no request or gets back an error ends in loadFailed.
 * The fields pageNo, isClear and isLastPage are shared by the listeners and the handler: a
 * pull-down resets them to page one, reaching the last row advances the page, and a short page
 * stops further loads.
 */
package com.beldevo.helpdesk.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.beldevo.applib.utils.UserPreferenceUtils;
import com.beldevo.helpdesk.LinkApplication;
import com.beldevo.helpdesk.adapter.HouseAdapter;
import com.beldevo.helpdesk.bean.House;
import com.beldevo.helpdesk.bean.LinkUser;
import com.beldevo.helpdesk.parse.JsonParse;
import com.beldevo.helpdesk.utils.StringUtils;
import com.beldevo.helpdesk.utils.ToastUtils;
import com.beldevo.helpdesk.utils.ViewUtils;
import com.beldevo.im.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class LinkHouseActivity extends BaseActivity {

	private PullToRefreshListView content;
	private View process_layout;
	private HouseAdapter adapter;
	private LinkUser user;

	/**
	 * Set once a page comes back with fewer than 10 rows; while true, request sends nothing until
	 * a pull-down refresh clears it.
	 */
	private boolean isLastPage = false;
	/**
	 * True means the next successful page replaces the list instead of appending to it; refresh
	 * sets it, and the first page handled afterwards consumes it.
	 */
	private boolean isClear = true;
	/**
	 * Lets the full-screen progress layout be hidden on the first successful page only; later
	 * loads rely on the list's own refresh indicator.
	 */
	private boolean isFirstLoadSuccess = true;

	private int pageNo = 1;
	private List<House> data = new ArrayList<House>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_house);
		user = UserPreferenceUtils.getInstance().getLinkUser();
		initView();
		addListener();
		request();
	}

	private void initView() {
		content = (PullToRefreshListView) findViewById(R.id.index_list);
		process_layout = findViewById(R.id.process_layout);

		adapter = new HouseAdapter(this, data, R.layout.a_house_item,
				R.drawable.head);
		content.setAdapter(adapter);
		content.setOverScrollMode(View.OVER_SCROLL_NEVER);
	}

	private void addListener() {
		content.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// All three are reset before request so the reply replaces the list from page one,
				// even after an earlier short page had ended paging.
				pageNo = 1;
				isClear = true;
				isLastPage = false;
				request();
			}
		});

		content.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

			@Override
			public void onLastItemVisible() {
				// The page is advanced before request runs; if nothing is sent or the load fails,
				// loadFailed recomputes pageNo from the rows already shown.
				pageNo++;
				request();
			}
		});

		content.getRefreshableView().setOnItemClickListener(
				new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						if (!ViewUtils.isFastDoubleClick()) {
							House h = (House) parent
									.getItemAtPosition(position);
							if (h != null) {
								Intent startActivityIntent = new Intent(
										LinkHouseActivity.this,
										LinkHangjiaDetailActivity.class);
								// The detail screen receives the row's expert id under the key
								// "id".
								startActivityIntent.putExtra("id",
										h.getExpertid());
								startActivity(startActivityIntent);
							}
						}
					}
				});
	}

	@Override
	public void back(View v) {
		finish();
	}

	private class HouseListener implements Response.Listener<JSONObject> {

		@Override
		public void onResponse(JSONObject response) {
			try {
				// An empty message means success; anything else is the server's message, sent to
				// the handler as a what=1 toast.
				String msg = JsonParse.checkCode(response);
				if (StringUtils.isEmpty(msg)) {
					List<House> currentList = JsonParse.json2HouseList(response);
					handler.obtainMessage(0, currentList).sendToTarget();
					// A page shorter than the requested size of 10 is taken as the end of the
					// list.
					if (currentList.size() < 10) {
						isLastPage = true;
					}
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

	@SuppressWarnings("unchecked")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// After a refresh the first page clears the old rows, so the list is replaced
				// rather than doubled.
				if (isClear) {
					data.clear();
					isClear = false;
				}
				data.addAll((List<House>) msg.obj);
				adapter.notifyDataSetChanged();
				// Only a page-one load stops the pull-to-refresh animation and scrolls back to the
				// top; appended pages leave the scroll position alone.
				if (pageNo == 1) {
					content.onRefreshComplete();
					content.getRefreshableView().smoothScrollToPosition(0);
				}

				if (isFirstLoadSuccess) {
					isFirstLoadSuccess = false;
					process_layout.setVisibility(View.GONE);
				}
				break;

			case 1:
				ToastUtils.show(LinkHouseActivity.this, msg.obj.toString());
				loadFailed();
				break;
			}
		}
	};

	/**
	 * 这一页没有请求或没有加载成功：收起刷新和进度条，保留已显示的记录，下次请求其后一页
	 */
	private void loadFailed() {
		isClear = false;
		// Rounds the shown row count up to whole pages of 10, so the next onLastItemVisible asks
		// for the page after them: 20 rows give (20+9)/10 = 2, then page 3 is requested; an empty
		// list gives 0, raised to 1.
		pageNo = Math.max(1, (data.size() + 9) / 10);
		content.onRefreshComplete();
		process_layout.setVisibility(View.GONE);
	}

	private void request() {
		// A call inside the double-click window is treated like a failure, which also undoes the
		// pageNo increment made by onLastItemVisible.
		if (ViewUtils.isFastDoubleClick()) {
			loadFailed();
			return;
		}
		if (isLastPage) {
			loadFailed();
			return;
		}
		// The pagesize=10 here must match the 10 used in the end-of-list check and in loadFailed's
		// page arithmetic.
		JsonObjectRequest request = new JsonObjectRequest(Method.GET,
				"https://api.advisor.example/adviser/api/user/favoritelist?username=" + user.getPhone()
						+ "&pagesize=10&pageno=" + pageNo, null,
				new HouseListener(), new ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						super.onErrorResponse(error);
						// Network errors also go through loadFailed, so the refresh indicator and
						// progress layout are still dismissed.
						loadFailed();
					}
				});
		LinkApplication.getInstance().getRequestQueue().add(request);
	}
}
