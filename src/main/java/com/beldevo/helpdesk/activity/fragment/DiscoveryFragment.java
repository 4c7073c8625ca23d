/*
 * Shows a paged list of activity items under a header grid of up to seven labels and a "more"
 * tile. The first page is requested the first time the fragment is shown. Pulling to refresh
 * reloads page 1, and reaching the last row asks for the next page. HuodongListener parses each
 * response and posts either the page (message 0) or an error text (message 1) to the handler. The
 * handler appends or replaces rows and builds the header once. Errors, throttled calls and the end
 * of the list all go through loadFailed, which recomputes pageNo from the rows shown.
 */
package com.beldevo.helpdesk.activity.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.joooonho.SelectableRoundedImageView;
import com.beldevo.helpdesk.LinkApplication;
import com.beldevo.helpdesk.activity.LinkBrowserActivity;
import com.beldevo.helpdesk.activity.LinkLabelHangjiaActivity;
import com.beldevo.helpdesk.activity.LinkLabelsActivity;
import com.beldevo.helpdesk.adapter.HuodongAdapter;
import com.beldevo.helpdesk.bean.Huodong;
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

public class DiscoveryFragment extends BaseFragment implements View.OnClickListener{

	private View v;

	private PullToRefreshListView content;

	private HuodongAdapter adapter;

	/**
	 * Set when a page returns fewer than 10 items; only a pull refresh clears it.
	 */
	private boolean isLastPage=false;

	/**
	 * When true, the next successful page replaces data instead of appending to it. It starts true
	 * and is set again by each refresh.
	 */
	private boolean isClear=true;

	/**
	 * Lets the handler hide the progress layout once, on the first successful page.
	 */
	private boolean isFirstLoadSuccess=true;

	private View process_layout;

	private boolean isFirstLoad=true;

	/**
	 * One-based page number sent as pageno, with a fixed page size of 10.
	 */
	private int pageNo=1;

	protected ImageLoader imageLoader;
	protected DisplayImageOptions options;

	private View headview;

	/**
	 * Filled from page-1 responses until the header has been built.
	 */
	private List<Label> labels=new ArrayList<Label>();

	/**
	 * The same list object the adapter displays, so it is changed in place and followed by
	 * notifyDataSetChanged.
	 */
	private List<Huodong> data=new ArrayList<Huodong>();

	private boolean isLoadHead=false;

	private Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case 0:
				if(isClear){
					data.clear();
					isClear=false;
				}
				data.addAll((List<Huodong>) msg.obj);
				adapter.notifyDataSetChanged();
				// Only page 1 ends the refresh animation and scrolls to the top. It is also the
				// only point that builds the header, after the listener has already added the
				// labels.
				if(pageNo==1){
					content.onRefreshComplete();
					content.getRefreshableView().smoothScrollToPosition(0);
					if(!isLoadHead){
						initHeadView();
						isLoadHead=!isLoadHead;
					}
				}
				if(isFirstLoadSuccess){
					isFirstLoadSuccess=false;
					process_layout.setVisibility(View.GONE);
				}
				break;
			// Message 1 carries the error text to show, then resets paging through loadFailed.
			case 1:
				ToastUtils.show(getActivity(), msg.obj.toString());
				loadFailed();
				break;
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		v=inflater.inflate(R.layout.a_discovery, null);
		initView();
		addListener();
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	/**
	 * The first request happens only when the fragment turns from hidden to shown; isFirstLoad
	 * keeps later shows from reloading.
	 */
	@Override
	public void onHiddenChanged(boolean hidden) {
		if(!hidden){
			if(isFirstLoad){
				isFirstLoad=false;
				request();
			}
		}
	}

	private void initHeadView(){
		float padding=ScreenUtils.dpToPx(getActivity(), 20);
		float p5=ScreenUtils.dpToPx(getActivity(), 5);
		// Fits four square tiles with three 20 dp gaps into the list width. Example: a 1080 px
		// width at 3x density gives (1080 - 180) / 4 = 225 px per tile.
		int width=(int) (content.getWidth()-padding*3)/4;
		LinearLayout row1=(LinearLayout) headview.findViewById(R.id.row1);
		LinearLayout row2=(LinearLayout) headview.findViewById(R.id.row2);

		imageLoader=ImageLoader.getInstance();
		options=new DisplayImageOptions.Builder()
		.cacheInMemory(true)
		.cacheOnDisc(true)
		.bitmapConfig(Bitmap.Config.ARGB_8888)
		.build();

		// Row 1 takes labels 0 to 3. The fourth tile gets no right margin, so four tiles plus
		// three gaps fill the width exactly.
		for(int i=0;i<4&&i<labels.size();i++){
			FrameLayout frame=new FrameLayout(getActivity());
			SelectableRoundedImageView iv=new SelectableRoundedImageView(getActivity());
			FrameLayout.LayoutParams p_iv=new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.MATCH_PARENT);
			iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
			iv.setCornerRadiiDP(6, 6, 6, 6);
			frame.addView(iv, p_iv);
			
			TextView tv=new TextView(getActivity());
			FrameLayout.LayoutParams p_tv=new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.WRAP_CONTENT);
			p_tv.gravity=Gravity.CENTER|Gravity.BOTTOM;
			p_tv.bottomMargin=(int) p5;
			tv.setTextColor(Color.WHITE);
			tv.setTextSize(12);
			tv.setBackgroundColor(Color.argb(120, 0, 0, 0));
			frame.addView(tv, p_tv);
			
			LinearLayout.LayoutParams p=new LinearLayout.LayoutParams(width, width);
			if(i!=3)
				p.rightMargin=(int) padding;
			row1.addView(frame,p);
			
			Label l=labels.get(i);
			// The label stored as the tag is read back in onClick to pick the tag id.
			frame.setTag(l);
			frame.setOnClickListener(this);
			tv.setText(l.getTag());
			
			imageLoader.displayImage(l.getPicture(), iv,options);
		}

		// Row 2 takes labels 4 to 6, and the "more" tile added below fills the fourth cell.
		for(int i=4;i<7&&i<labels.size();i++){
			FrameLayout frame=new FrameLayout(getActivity());
			SelectableRoundedImageView iv=new SelectableRoundedImageView(getActivity());
			FrameLayout.LayoutParams p_iv=new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.MATCH_PARENT);
			iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
			iv.setCornerRadiiDP(6, 6, 6, 6);
			frame.addView(iv, p_iv);
			
			TextView tv=new TextView(getActivity());
			FrameLayout.LayoutParams p_tv=new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.WRAP_CONTENT);
			p_tv.gravity=Gravity.CENTER|Gravity.BOTTOM;
			p_tv.bottomMargin=(int) p5;
			tv.setTextColor(Color.WHITE);
			tv.setTextSize(12);
			tv.setBackgroundColor(Color.argb(120, 0, 0, 0));
			frame.addView(tv, p_tv);
			
			LinearLayout.LayoutParams p=new LinearLayout.LayoutParams(width, width);
			p.rightMargin=(int) padding;
			row2.addView(frame,p);
			
			Label l=labels.get(i);
			frame.setTag(l);
			frame.setOnClickListener(this);
			tv.setText(l.getTag());
			
			imageLoader.displayImage(l.getPicture(), iv, options);
		}

		LinearLayout more=new LinearLayout(getActivity());
		more.setBackgroundResource(R.drawable.label_more);
		LinearLayout.LayoutParams p=new LinearLayout.LayoutParams(width, width);
		more.setHorizontalGravity(Gravity.NO_GRAVITY);
		p.gravity=Gravity.CENTER_VERTICAL;
		// Builds three white dots in equal-weight cells, pushed toward each other by their gravity
		// and 10 px margins. Sizes here are raw pixels, not dp.
		for(int i=0;i<3;i++){
			FrameLayout ll=new FrameLayout(getActivity());
			LinearLayout.LayoutParams pp=new LinearLayout.LayoutParams(0,LinearLayout.LayoutParams.WRAP_CONTENT,1.0f);
			pp.gravity=Gravity.CENTER;
			TextView tv=new TextView(getActivity());
			tv.setBackgroundResource(R.drawable.point_white);
			FrameLayout.LayoutParams ppp=new FrameLayout.LayoutParams(26,26);
			switch(i){
			case 0:
				ppp.gravity=Gravity.RIGHT;
				pp.rightMargin=10;
				break;
			case 1:
				ppp.gravity=Gravity.CENTER;
				break;
			case 2:
				ppp.gravity=Gravity.LEFT;
				pp.leftMargin=10;
				break;
			}
			ll.addView(tv,ppp);
			more.addView(ll,pp);
		}
		row2.addView(more,p);
		more.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(),LinkLabelsActivity.class));
			}
		});
	}

	@Override
	public void onClick(View v) {
		// Only label tiles reach this listener; the "more" tile has its own.
		Label l=(Label) v.getTag();
		startActivity(new Intent(getActivity(),LinkLabelHangjiaActivity.class).putExtra("tagid", l.getId()));
	}

	private void initView(){
		content=(PullToRefreshListView) v.findViewById(R.id.index_list);
		process_layout=v.findViewById(R.id.process_layout);

		headview=LayoutInflater.from(getActivity()).inflate(R.layout.a_discovery_head, null);
		// The header is added before setAdapter. Passing false for isSelectable means taps on the
		// header are not treated as item clicks.
		content.getRefreshableView().addHeaderView(headview, null, false);

		adapter=new HuodongAdapter(getActivity(),data,R.layout.a_huodong_item,0);
		content.setAdapter(adapter);
		content.setOverScrollMode(ListView.OVER_SCROLL_NEVER);
	}

	private void addListener(){
		content.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// Resets to page 1 and clears the end-of-list mark, so the reply replaces the
				// current rows.
				pageNo=1;
				isClear=true;
				isLastPage=false;
				request();
			}
		});

		content.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {
				// Advances before requesting; if the request fails or is skipped, loadFailed
				// recomputes the page.
				pageNo++;
				request();
			}
		});

		content.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if(!ViewUtils.isFastDoubleClick()){
					// List positions include the header, so the item is taken from the parent
					// adapter rather than from data by index.
					Huodong h=(Huodong) parent.getItemAtPosition(position);
					if(h!=null){
						Intent startActivityIntent=new Intent(getActivity(),LinkBrowserActivity.class);
						startActivityIntent.putExtra("url", h.getUrl());
						startActivity(startActivityIntent);
					}
				}
			}
		});
	}

	private void request(){
		// A call throttled by the fast-click check still goes through loadFailed so the refresh
		// indicator closes.
		if(!ViewUtils.isFastDoubleClick()){
			if(isLastPage){
				ToastUtils.show(getActivity(), "已到最后一页");
				loadFailed();
			}else{
				// The error callback shows the base toast and then resets paging.
				JsonObjectRequest request=new JsonObjectRequest(Request.Method.GET, "https://api.shop-helper.example/adviser/api/user/getactivitylist"+"?pageno="+pageNo+"&pagesize=10", null, new HuodongListener(), new ErrorListener(){
					@Override
					public void onErrorResponse(VolleyError error) {
						super.onErrorResponse(error);
						loadFailed();
					}
				});
				LinkApplication.getInstance().getRequestQueue().add(request);
			}
		}else{
			loadFailed();
		}
	}

	/**
	 * 这一页没有请求或没有加载成功：收起刷新和进度条，保留已显示的记录，下次请求其后一页
	 */
	private void loadFailed(){
		isClear=false;
		// Example: 25 rows gives (25 + 9) / 10 = 3, so the next scroll asks for page 4. 20 rows
		// gives 2, so the next request is page 3. No rows gives 1. Clearing isClear keeps old rows
		// if a failed refresh is followed by a later page.
		pageNo=Math.max(1, (data.size()+9)/10);
		content.onRefreshComplete();
		process_layout.setVisibility(View.GONE);
	}

	private class HuodongListener implements Response.Listener<JSONObject>{

		@Override
		public void onResponse(JSONObject response) {
			try {
				String errorcode=JsonParse.checkCode(response);
				if(StringUtils.isEmpty(errorcode)){
					// Labels are taken only from page 1 and only until the header exists, so
					// repeated refreshes do not add duplicates.
					if(pageNo==1){
						if(!isLoadHead){
							labels.addAll(JsonParse.json2LabelList(response));
						}
					}
					List<Huodong> currentList=JsonParse.json2HuodongList(response);
					handler.obtainMessage(0,currentList).sendToTarget();
					// A short page marks the end. If the last page holds exactly 10 items, one
					// more request returns an empty page before the end is marked.
					if(currentList.size()<10){
						isLastPage=true;
					}
				}else{
					handler.obtainMessage(1,errorcode).sendToTarget();
				}
			} catch (JSONException e) {
				// getResources needs the fragment to be attached; if it is detached, an empty
				// message is sent instead.
				handler.obtainMessage(1,isAdded()?
						getResources().getString(R.string.parse_json_error):"").sendToTarget();
			}
		}
	}
}
