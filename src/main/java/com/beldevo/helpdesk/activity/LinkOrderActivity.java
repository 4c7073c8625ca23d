/*
 * Shows the user's orders as a pull-to-refresh list, loaded ten at a time from a paged GET keyed
 * by the user's phone. Pulling down restarts at page 1 and marks the list for clearing; scrolling
 * to the last item asks for the next page. OrderListener parses each reply and posts the page to
 * handler, which appends it to the adapter's data list. Errors, a throttled call or a known last
 * page all go through loadFailed, which ends the refresh and resets the page number.
 */
package com.beldevo.helpdesk.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.beldevo.applib.utils.UserPreferenceUtils;
import com.beldevo.helpdesk.LinkApplication;
import com.beldevo.helpdesk.adapter.OrderAdapter;
import com.beldevo.helpdesk.bean.LinkUser;
import com.beldevo.helpdesk.bean.Order;
import com.beldevo.helpdesk.parse.JsonParse;
import com.beldevo.helpdesk.utils.StringUtils;
import com.beldevo.helpdesk.utils.ToastUtils;
import com.beldevo.helpdesk.utils.ViewUtils;
import com.beldevo.im.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class LinkOrderActivity extends BaseActivity {
	private PullToRefreshListView content;
	private OrderAdapter adapter;
	/**
	 * Set when a page returns fewer than 10 orders; it blocks further requests until a pull-down
	 * resets it.
	 */
	private boolean isLastPage = false;
	/**
	 * When true, the next successful page replaces the list instead of being appended to it.
	 */
	private boolean isClear = true;
	/**
	 * Only the first successful load hides the full-screen progress layout.
	 */
	private boolean isFirstLoadSuccess = true;
	private int pageNo = 1;
	private List<Order> data = new ArrayList<Order>();
	private View process_layout;
	private LinkUser user;

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				if (isClear) {
					data.clear();
					isClear = false;
				}
				data.addAll((List<Order>) msg.obj);
				adapter.notifyDataSetChanged();
				// Only a refresh or the first load requests page 1, so only those end the refresh
				// and scroll back to the top.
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
				ToastUtils.show(LinkOrderActivity.this, msg.obj.toString());
				loadFailed();
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_order);
		user = UserPreferenceUtils.getInstance().getLinkUser();
		initView();
		addListener();
		request();
	}

	private void initView() {
		content = (PullToRefreshListView) findViewById(R.id.index_list);
		process_layout = findViewById(R.id.process_layout);
		adapter = new OrderAdapter(this, data, R.layout.a_order_item,
				R.drawable.head);
		content.setAdapter(adapter);
		content.setOverScrollMode(View.OVER_SCROLL_NEVER);
	}

	private void addListener() {
		content.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				pageNo = 1;
				isClear = true;
				isLastPage = false;
				request();
			}
		});
		content.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {
				pageNo++;
				request();
			}
		});
	}

	@Override
	public void back(View v) {
		finish();
	}

	/**
	 * 这一页没有请求或没有加载成功：收起刷新和进度条，保留已显示的记录，下次请求其后一页
	 */
	private void loadFailed() {
		isClear = false;
		// Recomputes the page from what is shown, rounding up: 20 records give (20+9)/10 = 2, 23
		// give 3, and none gives 1.
		pageNo = Math.max(1, (data.size() + 9) / 10);
		content.onRefreshComplete();
		process_layout.setVisibility(View.GONE);
	}

	private void request() {
		// Skipping still calls loadFailed, so a pending pull-to-refresh is closed and pageNo is
		// put back to match the shown records. This undoes the increment made in
		// onLastItemVisible.
		if (ViewUtils.isFastDoubleClick() || isLastPage) {// 短时间内按钮多次触发重复提交、是否最后一页
			loadFailed();
			return;
		}
		JsonObjectRequest request = new JsonObjectRequest(
				Request.Method.GET,
				"https://api.helpdesk.example/adviser/api/user/userexpertorderlist?pageno="
						+ pageNo + "&pagesize=10&username="
						+ user.getPhone(), null, new OrderListener(),
				new ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						super.onErrorResponse(error);
						// Also calls loadFailed, so a network or server error ends the refresh and
						// restores pageNo just as a rejected reply does.
						loadFailed();
					}
				});
		LinkApplication.getInstance().getRequestQueue().add(request);
	}

	private class OrderListener implements Response.Listener<JSONObject> {
		@Override
		public void onResponse(JSONObject response) {
			try {
				String msg = JsonParse.checkCode(response);
				if (StringUtils.isEmpty(msg)) {
					List<Order> currentList = JsonParse
							.json2OrderList(response);
					handler.obtainMessage(0, currentList).sendToTarget();// 添加当前页的记录
					// A short page means nothing follows it. A full page of 10 still allows one
					// more request, which may come back empty.
					if (currentList.size() < 10) {
						isLastPage = true;
					}
				} else {
					handler.obtainMessage(1, msg).sendToTarget();
				}
			} catch (JSONException e) {
				handler.obtainMessage(
						1,
						getResources().getString(R.string.parse_json_error)).sendToTarget();
			}
		}
	}
}
