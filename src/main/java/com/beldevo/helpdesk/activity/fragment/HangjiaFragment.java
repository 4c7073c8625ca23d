/*
 * Shows a paged list of Hangjia entries loaded ten at a time from a server with Volley, with
 * pull-to-refresh and load-more on scroll. The first request runs only when the fragment first
 * becomes visible through onHiddenChanged. A pull resets to page 1 and marks the list for
 * replacement; reaching the last row asks for the next page. HangjiaListener parses each response
 * and posts either the rows or an error text to the handler, which either appends rows or shows a
 * toast and calls loadFailed. pageNo, isClear and isLastPage are shared state that the listeners,
 * request, handler and loadFailed read and change.
 */
package com.beldevo.helpdesk.activity.fragment;

import android.app.ActivityOptions;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.beldevo.helpdesk.LinkApplication;
import com.beldevo.helpdesk.activity.LinkHangjiaDetailActivity;
import com.beldevo.helpdesk.adapter.HangjiaAdapter;
import com.beldevo.helpdesk.bean.Hangjia;
import com.beldevo.helpdesk.parse.JsonParse;
import com.beldevo.helpdesk.utils.StringUtils;
import com.beldevo.helpdesk.utils.ToastUtils;
import com.beldevo.helpdesk.utils.ViewUtils;
import com.beldevo.im.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HangjiaFragment extends BaseFragment
{

  // 取后台数据到list
  private PullToRefreshListView content;
  private View process_layout;// 进度条
  private HangjiaAdapter adapter;
  private View v;
  /**
   * Set once a response holds fewer than ten rows and cleared only by a pull, so until then
   * scrolling sends no request.
   */
  private boolean isLastPage = false;
  /**
   * When true, the next successful page replaces the rows instead of adding to them; it starts
   * true and is set again by each pull.
   */
  private boolean isClear = true;
  private boolean isFirstLoadSuccess = true;
  /**
   * One-based page sent to the server: raised by scrolling, reset by a pull, recomputed from the
   * row count by loadFailed.
   */
  private int pageNo = 1;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState)
  {
    v = inflater.inflate(R.layout.a_hangjiafragment, null);
    initView();
    addListener();
    return v;
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState)
  {
    super.onActivityCreated(savedInstanceState);

  }

  /**
   * Makes only the first un-hide load data. onHiddenChanged runs only on a show or hide change, so
   * the first load needs the host to show this fragment that way.
   */
  private boolean isFirstLoad = true;

  @Override
  public void onHiddenChanged(boolean hidden)
  {
    if (!hidden && isFirstLoad)
    {
      isFirstLoad = false;
      request();
    }
  }

  private void initView()
  {
    content = (PullToRefreshListView) v.findViewById(R.id.index_list);
    process_layout = v.findViewById(R.id.process_layout);
    // The adapter wraps the same data list the handler changes, so notifyDataSetChanged is enough
    // to redraw; the field initializer has already created the list. A defaultImg of 0 picks the
    // adapter's stock placeholder.
    adapter = new HangjiaAdapter(getActivity(), data, R.layout.a_hangjia_item, 0);
    content.setAdapter(adapter);
    content.setOverScrollMode(View.OVER_SCROLL_NEVER);
  }

  private void addListener()
  {
    content.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>()
    {
      @Override
      public void onRefresh(PullToRefreshBase<ListView> refreshView)
      {
        // A pull that comes too soon after the last one sends nothing, so the indicator is ended
        // here or it would keep spinning.
        if (!ViewUtils.isFastDoubleClick())
        {
          pageNo = 1;
          isClear = true;
          isLastPage = false;
          request();
        }
        else
        {
          content.onRefreshComplete();
        }
      }
    });
    content.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener()
    {
      @Override
      public void onLastItemVisible()
      {
        if (!ViewUtils.isFastDoubleClick())
        {
          // The page is advanced before the request; if that load fails, loadFailed recomputes
          // pageNo from the rows shown.
          pageNo++;
          request();
        }
      }
    });
    content.getRefreshableView().setOnItemClickListener(
        new AdapterView.OnItemClickListener()
        {
          @Override
          public void onItemClick(AdapterView<?> parent, final View view,
              int position, long id)
          {
            if (!ViewUtils.isFastDoubleClick())
            {
              // The row is read back through the list view, and a null item starts nothing.
              Hangjia h = (Hangjia) parent.getItemAtPosition(position);
              if (h != null)
              {
                Intent startActivityIntent = new Intent(getActivity(),
                    LinkHangjiaDetailActivity.class);
                startActivityIntent.putExtra("id",h.getId());
                // From API 16 the detail screen opens with a scale-up animation from a snapshot of
                // the tapped row. The row's pressed state is cleared first so the snapshot lacks
                // the highlight.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                {
                  view.setDrawingCacheEnabled(true);
                  view.setPressed(false);
                  view.refreshDrawableState();
                  Bitmap bitmap = view.getDrawingCache();
                  ActivityOptions options = ActivityOptions
                      .makeThumbnailScaleUpAnimation(view, bitmap, 0, 0);
                  ActivityCompat.startActivity(getActivity(),
                      startActivityIntent, options.toBundle());
                }
                else
                {
                  startActivity(startActivityIntent);
                }
              }
            }
          }
        });
  }

  private void request()
  {
    // Past the last page no request is sent; the toast appears and loadFailed ends the pull
    // indicator.
    if (isLastPage)
    {
      ToastUtils.show(getActivity(), "已到最后一页");
      loadFailed();
      return;
    }
    // The page size of 10 in the query must match the below-ten last-page test and the division by
    // 10 in loadFailed.
    JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET,
        "https://api.portal.example/adviser/api/user/getexpertlist?pageno=" + pageNo + "&pagesize=10", null,
        new HangjiaListener(), new ErrorListener()
        {
          @Override
          public void onErrorResponse(VolleyError error)
          {
            // After the inherited error handling, loadFailed stops the indicator and restores
            // pageNo.
            super.onErrorResponse(error);
            loadFailed();
          }
        });
    // The request goes on the application-wide Volley queue, and its result returns through
    // HangjiaListener or the error listener above.
    LinkApplication.getInstance().getRequestQueue().add(request);
  }

  /**
   * The page was not requested or did not load: ends the pull indicator, hides the progress layout,
   * keeps the rows shown and sets pageNo to the last page they fill, so the next scroll asks for the
   * page after them.
   */
  private void loadFailed()
  {
    isClear = false;
    // For example, 23 rows give (23 + 9) / 10 = 3 and 20 rows give 2. With no rows, max keeps the
    // page at 1.
    pageNo = Math.max(1, (data.size() + 9) / 10);
    content.onRefreshComplete();
    process_layout.setVisibility(View.GONE);
  }

  private class HangjiaListener implements Response.Listener<JSONObject>
  {

    @Override
    public void onResponse(JSONObject response)
    {
      Log.i("info", response.toString());
      try
      {
        // An empty result from checkCode counts as success; any other text is sent as a what-1
        // message and shown as a toast.
        String msg = JsonParse.checkCode(response);
        if (StringUtils.isEmpty(msg))
        {
          List<Hangjia> currentList = JsonParse.json2HangjiaList(response);
          handler.obtainMessage(0, currentList).sendToTarget();
          // For example, a page of 7 rows sets isLastPage, so the next scroll only shows the
          // toast.
          if (currentList.size() < 10)
          {
            isLastPage = true;
          }
        }
        else
        {
          handler.obtainMessage(1, msg).sendToTarget();
        }
      } catch (JSONException e)
      {
        // getResources needs the fragment to be attached, so a detached fragment sends an empty
        // string instead.
        handler.obtainMessage(1, isAdded() ? getResources()
            .getString(R.string.parse_json_error) : "").sendToTarget();
      }
    }
  }

  private List<Hangjia> data = new ArrayList<Hangjia>();

  /**
   * A Handler created this way binds to the looper of the thread that builds the fragment. what 0
   * carries a list of rows and what 1 carries a message string.
   */
  private Handler handler = new Handler()
  {
    @Override
    public void handleMessage(Message msg)
    {
      switch (msg.what)
      {
        case 0:
          // The old rows are cleared here rather than at the pull, so they stay on screen until
          // new data arrive.
          if (isClear)
          {
            data.clear();
            isClear = false;
          }
          data.addAll((List<Hangjia>) msg.obj);
          adapter.notifyDataSetChanged();
          // A page 1 load ends the pull indicator and scrolls back to the top.
          if (pageNo == 1)
          {
            content.onRefreshComplete();
            content.getRefreshableView().smoothScrollToPosition(0);
          }
          // The progress layout is hidden after the first successful load, or by loadFailed, and never
          // shown again.
          if (isFirstLoadSuccess)
          {
            isFirstLoadSuccess = false;
            process_layout.setVisibility(View.GONE);
          }
          break;
        case 1:
          // The text may be empty when the fragment was detached during parsing.
          ToastUtils.show(getActivity(), msg.obj.toString());
          loadFailed();
          break;
        default:
          break;
      }
    }
  };
}
