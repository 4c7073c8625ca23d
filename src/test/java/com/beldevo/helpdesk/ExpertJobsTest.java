/*
 * Tests the expert and discovery screens: paged expert lists, detail and topic screens,
 * favourites, questions, labels and the in-app browser, plus JsonParse's list readers. Tabs are
 * reached through LinkMainActivity.changeMain, list rows are built and clicked through the adapter
 * with header rows counted in, and paging is driven by JobTest's scroll and pull helpers.
 * requests() counts queued Volley requests so tests can show that a short last page stops further
 * loading. Store edits are undone in finally blocks.
 */
package com.beldevo.helpdesk;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.beldevo.helpdesk.activity.*;
import com.beldevo.helpdesk.activity.fragment.*;
import com.beldevo.helpdesk.parse.JsonParse;
import com.beldevo.im.R;
import com.beldevo.stub.WebApiServer;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;

@SuppressWarnings("unchecked")
public class ExpertJobsTest extends JobTest {

	@Test
	public void expertsTabPagesAndOpensAnExpert() throws Exception {
		signIn();
		View v = tab(R.id.navi_hangjia, HangjiaFragment.class);
		await(() -> n(v) == 10);
		assertEquals("王建国", text(row(v, 0), R.id.hangjia_name));
		assertEquals("100人见过", text(row(v, 0), R.id.hangjia_seen));
		failing("experts", "服务器错误", () -> more(v));
		// The rest arrive on the next page: 12 rows, the first page's 10 plus 2.
		refusedThenPaged(ptr(v), 12);
		more(v);
		// With all 12 loaded, a further scroll only reports the last page.
		awaitToast("已到最后一页");
		failing("experts", "服务器错误", () -> refresh(v));
		// A refresh that fails must still end the pull indicator.
		assertFalse(ptr(v).isRefreshing());
		refresh(v);
		// A successful refresh goes back to the first page of 10.
		await(() -> n(v) == 10);
		assertEquals("王建国", text(open(v, 0), R.id.name));
	}

	@Test
	public void expertDetailShowsTheExpertAndFavouritesIt() throws Exception {
		// A fresh user, so the favourites list holds only the expert added here.
		signInNew("13905000009");
		View v = tab(R.id.navi_hangjia, HangjiaFragment.class);
		await(() -> n(v) == 10);
		Activity d = open(v, 1);
		assertEquals("便利店加盟顾问", text(d, R.id.job));
		assertTrue(text(d, R.id.introduction).startsWith("李敏，"));
		assertEquals(2, ((ListView) d.findViewById(R.id.topic_list)).getCount());
		// Handlers called directly skip click, so the clock is advanced by hand for the
		// double-click guard.
		pause();
		((LinkHangjiaDetailActivity) d).handleHouse(null);
		awaitToast("收藏成功");
		pause();
		View h = root(start(LinkHouseActivity.class));
		await(() -> n(h) == 1);
		assertEquals("李敏", text(row(h, 0), R.id.house_name));
	}

	@Test
	public void topicDetailShowsTheTopic() throws Exception {
		signIn();
		View v = tab(R.id.navi_hangjia, HangjiaFragment.class);
		await(() -> n(v) == 10);
		Activity d = open(v, 0);
		ListView l = d.findViewById(R.id.topic_list);
		pause();
		l.performItemClick(l.getAdapter().getView(1, null, l), 1, 1);
		Activity t = startNext(LinkTopicDetailActivity.class);
		assertEquals("王建国", text(t, R.id.topic_name));
		assertEquals("库存周转", text(t, R.id.title));
		assertEquals("按销量分级补货，减少滞销品。", text(t, R.id.content));
	}

	@Test
	public void questionIsSubmittedAndSentToTheServiceAgent() throws Exception {
		signInNew("13905000011");
		View v = tab(R.id.navi_hangjia, HangjiaFragment.class);
		await(() -> n(v) == 10);
		Activity d = open(v, 1);
		pause();
		((LinkHangjiaDetailActivity) d).handleQuestion(null);
		LinkQuestionActivity q = startNext(LinkQuestionActivity.class);
		pause();
		// The first submit is made with the content still empty; only the second, after typing, is
		// awaited to finish the screen.
		q.handleSubmit(null);
		type(q, R.id.content, "怎么选址");
		pause();
		q.handleSubmit(null);
		await(q::isFinishing);
		List<EMMessage> m = EMChatManager.getInstance().getConversation("service_agent").getAllMessages();
		// The question reaches service_agent as three lines: the user's phone, the expert's name
		// and the text.
		assertEquals("用户: 13905000011\n行家: 李敏\n问题: 怎么选址", ((TextMessageBody) m.get(m.size() - 1).getBody()).getMessage());
		pause();
		View o = root(start(LinkOrderActivity.class));
		// The question also shows up as the fresh user's one order.
		await(() -> n(o) == 1);
	}

	@Test
	public void discoveryTabShowsLabelsAndPagedActivities() throws Exception {
		signIn();
		View v = tab(R.id.navi_discovery, DiscoveryFragment.class);
		await(() -> n(v) == 10);
		assertEquals("春季门店陈列大赛", text(row(v, 0), R.id.huodong_title));
		// The labels fill two rows of four views each.
		ViewGroup r1 = v.findViewById(R.id.row1), r2 = v.findViewById(R.id.row2);
		assertEquals(4, r1.getChildCount());
		assertEquals(4, r2.getChildCount());
		refusedThenPaged(ptr(v), 12);
		more(v);
		awaitToast("已到最后一页");
		refresh(v);
		await(() -> n(v) == 10);
		// In the second row, view 2 opens its label's experts with tagid 7, and view 3 opens the
		// screen of all labels.
		r2.getChildAt(2).performClick();
		assertEquals(7, next(LinkLabelHangjiaActivity.class).getIntExtra("tagid", 0));
		r2.getChildAt(3).performClick();
		next(LinkLabelsActivity.class);
		tap(v, 1);
		assertEquals("https://im.helpdesk.example/admin/webforapp/registration", next(LinkBrowserActivity.class).getStringExtra("url"));
	}

	@Test
	public void discoveryTabEndsAFailedFirstLoadAndShowsFewerLabels() {
		signIn();
		// put returns the full list, restored in finally; meanwhile the store holds only its first
		// three labels.
		List<?> labels = (List<?>) WebApiServer.store().put("labels", ((List<?>) WebApiServer.store().get("labels")).subList(0, 3));
		try {
			// A one-element array lets the lambda hand back the tab's view, since a local captured
			// by a lambda must be effectively final.
			View[] v = new View[1];
			failing("activities", "服务器错误", () -> v[0] = tab(R.id.navi_discovery, DiscoveryFragment.class));
			// Even when the first load fails the progress layout is hidden.
			assertEquals(View.GONE, v[0].findViewById(R.id.process_layout).getVisibility());
			refresh(v[0]);
			await(() -> n(v[0]) == 10);
			// With three labels the rows hold 3 and 1 views instead of 4 and 4.
			assertEquals(3, ((ViewGroup) v[0].findViewById(R.id.row1)).getChildCount());
			assertEquals(1, ((ViewGroup) v[0].findViewById(R.id.row2)).getChildCount());
		} finally {
			WebApiServer.store().put("labels", labels);
		}
	}

	@Test
	public void allLabelsOpenTheLabelsExperts() throws Exception {
		signIn();
		View v = tab(R.id.navi_discovery, DiscoveryFragment.class);
		await(() -> n(v) == 10);
		((ViewGroup) v.findViewById(R.id.row2)).getChildAt(3).performClick();
		pause();
		Activity a = startNext(LinkLabelsActivity.class);
		ViewGroup c = a.findViewById(R.id.content);
		// The labels screen fills its content asynchronously into three groups.
		await(() -> c.getChildCount() == 3);
		View l = ((ViewGroup) c.getChildAt(2)).getChildAt(0);
		// Each label view keeps its name in child 1; the third group's first label is 服务 and opens
		// tagid 9.
		assertEquals("服务", ((TextView) ((ViewGroup) l).getChildAt(1)).getText().toString());
		l.performClick();
		assertEquals(9, next(LinkLabelHangjiaActivity.class).getIntExtra("tagid", 0));
	}

	@Test
	public void labelExpertsListStopsAfterAShortPageAndOpenAnExpert() throws Exception {
		signIn();
		View v = tab(R.id.navi_discovery, DiscoveryFragment.class);
		await(() -> n(v) == 10);
		((ViewGroup) v.findViewById(R.id.row1)).getChildAt(0).performClick();
		pause();
		// Counting starts before the screen opens, so its first load is request 1.
		int[] c = requests();
		View l = root(startNext(LinkLabelHangjiaActivity.class));
		await(() -> n(l) == 3);
		assertEquals("杨帆", text(row(l, 1), R.id.label_name));
		assertEquals("促销活动策划", text(row(l, 1), R.id.label_topictitle));
		// 3 rows is a short page, so scrolling queues nothing and the count stays 1, while a
		// refresh queues the second.
		more(l);
		assertEquals(1, c[0]);
		refresh(l);
		assertEquals(2, c[0]);
		assertEquals("杨帆", text(open(l, 1), R.id.name));

		List<Map<String, Object>> experts = (List<Map<String, Object>>) WebApiServer.store().get("experts");
		for (Map<String, Object> e : experts)
			((List<Object>) e.get("tags")).add(99L);
		try {
			pause();
			// A label screen for tag 99 must page like the main list: 10 rows first, 12 in all.
			PullToRefreshListView p = start(LinkLabelHangjiaActivity.class, new Intent(l.getContext(), LinkLabelHangjiaActivity.class).putExtra("tagid", 99)).findViewById(R.id.index_list);
			await(() -> rows(p) == 10);
			refusedThenPaged(p, 12);
		} finally {
			// 99L boxes to a Long, so remove(Object) takes out that value instead of removing at
			// index 99.
			for (Map<String, Object> e : experts)
				((List<Object>) e.get("tags")).remove(99L);
		}
	}

	@Test
	public void favouritesListTheUsersExperts() throws Exception {
		String phone = "13905000021";
		// Eleven favourites for this phone, added before the user signs in.
		for (long id : new long[] { 1, 3, 2, 4, 5, 6, 7, 8, 9, 10, 11 })
			((List<Map<String, Object>>) WebApiServer.store().get("favorites")).add(Map.of("username", phone, "expertid", id));
		signInNew(phone);
		tab(R.id.navi_mine, MyFragment.class).findViewById(R.id.mine_house).performClick();
		pause();
		View h = root(startNext(LinkHouseActivity.class));
		await(() -> n(h) == 10);
		assertEquals("王建国", text(row(h, 0), R.id.house_name));
		assertEquals("114人见过", text(row(h, 1), R.id.seen));
		// 11 is a full page of 10 plus a short page of 1.
		refusedThenPaged(ptr(h), 11);
		int[] c = requests();
		// After the short page a scroll queues nothing; only a refresh does.
		more(h);
		assertEquals(0, c[0]);
		refresh(h);
		assertEquals(1, c[0]);
		assertEquals("张伟", text(open(h, 1), R.id.name));
	}

	@Test
	public void browserLoadsTheUrlShowsTheTitleAndGoesBack() throws Exception {
		signIn();
		View v = tab(R.id.navi_discovery, DiscoveryFragment.class);
		await(() -> n(v) == 10);
		tap(v, 0);
		LinkBrowserActivity b = startNext(LinkBrowserActivity.class);
		WebView w = b.findViewById(R.id.content);
		// Row 0 opens the browser on that activity's page.
		assertEquals("https://im.helpdesk.example/admin/webforapp/activity?id=1", shadowOf(w).getLastLoadedUrl());
		// Feeding the WebChromeClient a title shows it in the title view.
		shadowOf(w).getWebChromeClient().onReceivedTitle(w, "春季门店陈列大赛");
		assertEquals("春季门店陈列大赛", text(b, R.id.title));
		b.back(null);
		assertTrue(b.isFinishing());
		// A browser started with no url extra is finishing straight away.
		assertTrue(start(LinkBrowserActivity.class).isFinishing());
	}

	@Test
	public void jsonParseReadsDataOrData2AndRefusesANonArray() throws Exception {
		// org.json accepts the single-quoted keys and strings.
		JSONObject j = new JSONObject("{'Code':0,'Data':[{'id':1,'tag':'a'}],'Data2':[{'id':2,'tag':'b'},{'id':3}]}");
		// json2LabelList reads Data2, both entries; json2LabelList2 and json2HangjiaList read
		// Data; json2HouseList throws when Data is an object, not an array.
		assertEquals(2, JsonParse.json2LabelList(j).get(0).getId());
		assertEquals(2, JsonParse.json2LabelList(j).size());
		assertEquals("a", JsonParse.json2LabelList2(j).get(0).getTag());
		assertEquals(1, JsonParse.json2HangjiaList(j).get(0).getId());
		assertThrows(JSONException.class, () -> JsonParse.json2HouseList(new JSONObject("{'Data':{}}")));
	}

	/** The view of the main screen's tab at navi, shown the way the user picks it. */
	private View tab(int navi, Class<?> c) {
		pause();
		LinkMainActivity m = start(LinkMainActivity.class);
		m.changeMain(m.findViewById(navi));
		idle();
		for (Fragment f : m.getSupportFragmentManager().getFragments())
			if (c.isInstance(f))
				return f.getView();
		return null;
	}

	private View root(Activity a) {
		// The decor view, so lookups reach everything in the activity's window.
		return a.getWindow().getDecorView();
	}

	private PullToRefreshListView ptr(View v) {
		return v.findViewById(R.id.index_list);
	}

	private ListView lv(View v) {
		// The inner ListView, whose positions count header rows first.
		return ptr(v).getRefreshableView();
	}

	private int n(View v) {
		return rows(ptr(v));
	}

	private View row(View v, int i) {
		ListView l = lv(v);
		// The adapter's positions count headers, so row i sits at headers plus i; e.g. with one
		// header, row 0 is position 1. Each call builds a new view.
		return l.getAdapter().getView(l.getHeaderViewsCount() + i, null, l);
	}

	private void tap(View v, int i) throws Exception {
		pause();
		ListView l = lv(v);
		int p = l.getHeaderViewsCount() + i;
		// Clicks with position and id both set to p, as the item listener receives them.
		l.performItemClick(row(v, i), p, p);
	}

	/** Opens row i's expert and waits for the detail. */
	private Activity open(View v, int i) throws Exception {
		tap(v, i);
		Activity d = startNext(LinkHangjiaDetailActivity.class);
		// The name is filled only once the detail's request answers, so it is awaited.
		await(() -> !text(d, R.id.name).isEmpty());
		return d;
	}

	private String text(Activity a, int id) {
		return text(root(a), id);
	}

	private String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** Scrolls to the last row and stops there. */
	private void more(View v) {
		pause();
		scroll(ptr(v));
	}

	/** Pulls to refresh. */
	private void refresh(View v) {
		pause();
		pull(ptr(v));
	}

	/** Counts the requests queued from now on. */
	private int[] requests() {
		int[] c = { 0 };
		// The array lets the listener add to a count the caller reads; only REQUEST_QUEUED events
		// are counted.
		LinkApplication.getInstance().getRequestQueue().addRequestEventListener((r, e) -> {
			if (e == RequestQueue.RequestEvent.REQUEST_QUEUED)
				c[0]++;
		});
		return c;
	}
}
