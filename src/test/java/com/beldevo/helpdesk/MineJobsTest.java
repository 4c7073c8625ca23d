/*
 * Drives the Mine tab of the main screen and the screens it opens under Robolectric, against the
 * in-memory WebApiServer. Each test checks results in the app's views, in its saved user and in
 * that server's store. The local helpers start a main screen switched to Mine, click one of its
 * rows and start the next screen, or read a view's text; the sign-in, click, wait and start
 * helpers come from JobTest. Some tests add rows to store lists before signing in, because the
 * server reads those lists afresh on each request.
 */
package com.beldevo.helpdesk;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.widget.GridLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.beldevo.applib.utils.UserPreferenceUtils;
import com.beldevo.helpdesk.activity.*;
import com.beldevo.helpdesk.adapter.OrderAdapter;
import com.beldevo.helpdesk.bean.Order;
import com.beldevo.helpdesk.utils.MyFileNameGenerator;
import com.beldevo.im.R;
import com.beldevo.stub.WebApiServer;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMChatOptions;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.*;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class MineJobsTest extends JobTest {

	/**
	 * Casts a store entry to the list of maps that the server itself reads, so rows added here are
	 * seen by the next request. The store lives in the system properties and is kept for the whole
	 * JVM, so rows added here stay there after the test.
	 */
	@SuppressWarnings("unchecked")
	private static List<Map<String, Object>> list(String key) {
		return (List<Map<String, Object>>) WebApiServer.store().get(key);
	}

	/** The main screen on the Mine tab. */
	private static LinkMainActivity mine() {
		LinkMainActivity m = start(LinkMainActivity.class);
		// Switches to Mine by handing changeMain the navi_mine view; idle lets the switch run
		// before mine_info is checked as shown.
		m.changeMain(m.findViewById(R.id.navi_mine));
		idle();
		assertTrue(m.findViewById(R.id.mine_info).isShown());
		return m;
	}

	private static <T extends Activity> T open(int row, Class<T> c) {
		click(mine(), row);
		return startNext(c);
	}


	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void mineTabStartsItsScreens() {
		signIn();
		LinkMainActivity m = mine();
		Class<?>[] c = { LinkMineInfoActivity.class, LinkOrderActivity.class, LinkHouseActivity.class, LinkSettingActivity.class, LinkBehangjiaActivity.class, LinkTryActivity.class };
		int[] rows = { R.id.mine_info, R.id.mine_order, R.id.mine_house, R.id.mine_setting, R.id.mine_behangjia, R.id.mine_try };
		// rows[k] must open c[k]. i keeps only the last intent, the one for LinkTryActivity, and
		// only that intent is checked for the signed-in phone.
		Intent i = null;
		for (int k = 0; k < rows.length; k++) {
			click(m, rows[k]);
			i = next(c[k]);
		}
		assertEquals(PHONE, i.getStringExtra("phone"));
	}

	/** Opens the edit screen from row and saves text (or the selection) there. */
	private static LinkMineUpdateActivity edit(LinkMineInfoActivity info, int row, String text) {
		click(info, row);
		LinkMineUpdateActivity u = startNext(LinkMineUpdateActivity.class);
		// A null text means a choice screen: item2 is clicked instead, which for gender gives 女,
		// as the later assertion shows.
		if (text != null)
			type(u, R.id.update_content, text);
		else
			click(u, R.id.item2);
		// handleSave is called directly with a null view, so it must not use its argument.
		u.handleSave(null);
		return u;
	}

	@Test
	public void myInfoEditsAndAvatarAreSavedAndShown() throws IOException {
		String phone = "13966600017";
		Map<String, Object> user = signInNew(phone);
		LinkMineInfoActivity info = open(R.id.mine_info, LinkMineInfoActivity.class);
		assertEquals("新用户", text(info, R.id.nick_text));
		assertEquals(phone, text(info, R.id.phone_text));
		// All four edit screens save before any of them is waited on; the loop then waits until
		// each one is finishing.
		LinkMineUpdateActivity[] u = { edit(info, R.id.email, "li.ming@mail.example.cn"), edit(info, R.id.nick, "小明"),
				edit(info, R.id.gender, null), edit(info, R.id.area, "杭州") };
		for (LinkMineUpdateActivity a : u)
			await(a::isFinishing);
		// After the result with request code 102 and no data, the info screen must show all four
		// edits.
		info.onActivityResult(102, Activity.RESULT_OK, null);
		assertEquals("li.ming@mail.example.cn 小明 女 杭州", text(info, R.id.email_text) + " " + text(info, R.id.nick_text) + " "
				+ text(info, R.id.gender_text) + " " + text(info, R.id.area_text));
		// The server's adduserinfo copies Nickname, Email, Sex and Area into the stored user under
		// lowercase keys, so this check sees the edits only if signInNew returned that stored map.
		assertEquals("小明 女", user.get("nickname") + " " + user.get("sex"));
		click(info, R.id.head);
		click(info, R.id.from_local);
		// Choosing from_local must ask for content with ACTION_GET_CONTENT. The uri picked there
		// comes back under request code 194 and must reach the next started activity unchanged.
		assertEquals(Intent.ACTION_GET_CONTENT, shadowOf(info).getNextStartedActivity().getAction());
		info.onActivityResult(194, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/1")));
		assertEquals("content://media/1", shadowOf(info).getNextStartedActivity().getDataString());
		cropped(info, phone, Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));

		// The same crop result with a failing upload must leave the latest dialog closed.
		failing("uploads", "上传失败", () -> info.onActivityResult(195, Activity.RESULT_OK, new Intent().putExtra("data", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888))));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		// A second info screen is set up on its own controller, so that it can be recreated below
		// while the camera result is pending.
		ActivityController<LinkMineInfoActivity> c = Robolectric.buildActivity(LinkMineInfoActivity.class).setup();
		click(c.get(), R.id.head);
		click(c.get(), R.id.from_photo);
		Intent camera = shadowOf(c.get()).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// Writes a 16×16 JPEG to the EXTRA_OUTPUT uri, as a camera app would.
		try (OutputStream o = info.getContentResolver().openOutputStream(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
			Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, o);
		}
		// the system may drop the screen while the camera is open
		LinkMineInfoActivity again = c.recreate().get();
		// The recreated instance must still know where the photo was written: the data path of its
		// crop intent has to decode to the 16-pixel-wide image.
		again.onActivityResult(1337, Activity.RESULT_OK, null);
		Intent crop = shadowOf(again).getNextStartedActivity();
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		Bitmap taken = BitmapFactory.decodeFile(crop.getData().getPath());
		assertEquals(16, taken.getWidth());
		cropped(again, phone, taken);
	}

	/** The crop screen answers with b: the app saves and uploads it, the server keeps those bytes as the new avatar, and my info shows it. */
	private static void cropped(LinkMineInfoActivity info, String phone, Bitmap b) throws IOException {
		// Remembers the current avatar url, so the wait below ends only when the upload has
		// replaced it.
		String was = UserPreferenceUtils.getInstance().getLinkUser().getAvatar();
		pause();
		info.onActivityResult(195, Activity.RESULT_OK, new Intent().putExtra("data", b));
		await(() -> !UserPreferenceUtils.getInstance().getLinkUser().getAvatar().equals(was));
		String url = UserPreferenceUtils.getInstance().getLinkUser().getAvatar();
		// uploadavatar on the server names the file phone_millis.jpg under /adviser/upload/, hence
		// the phone prefix.
		assertTrue(url.startsWith("https://api.helpdesk.example/adviser/upload/" + phone));
		// The app's saved copy is taken as the last file in LIM/DCIM after sorting by path. Its
		// bytes must equal what the server stored under the url's last segment.
		File[] saved = new File(Environment.getExternalStorageDirectory(), "LIM/DCIM").listFiles();
		Arrays.sort(saved);
		@SuppressWarnings("unchecked")
		Map<String, byte[]> up = (Map<String, byte[]>) WebApiServer.store().get("uploads");
		assertArrayEquals(Files.readAllBytes(saved[saved.length - 1].toPath()), up.get(url.substring(url.lastIndexOf('/') + 1)));
		ImageView head = info.findViewById(R.id.head_t);
		// The head image must end up as a bitmap that ImageLoader has cached in memory for the new
		// url.
		await(() -> head.getDrawable() instanceof BitmapDrawable && MemoryCacheUtils.findCachedBitmapsForImageUri(url,
				ImageLoader.getInstance().getMemoryCache()).contains(((BitmapDrawable) head.getDrawable()).getBitmap()));
	}

	@Test
	public void ordersArePaged() {
		String phone = "13966600018";
		// Eleven orders: order k gets expert k % 4 + 1 and state k % 4, so the eleventh (k = 10)
		// has expert 3 and state 2, which the last assertion reads.
		for (int k = 0; k < 11; k++) {
			Map<String, Object> o = new HashMap<>();
			o.put("id", 1000 + k);
			o.put("username", phone);
			o.put("expertid", k % 4 + 1);
			o.put("state", k % 4);
			list("orders").add(o);
		}
		signInNew(phone);
		LinkOrderActivity a = open(R.id.mine_order, LinkOrderActivity.class);
		PullToRefreshListView p = a.findViewById(R.id.index_list);
		ListView l = p.getRefreshableView();
		// The pull-to-refresh list wraps its adapter in a HeaderViewListAdapter, so the orders
		// adapter is unwrapped first.
		ListAdapter ad = ((HeaderViewListAdapter) l.getAdapter()).getWrappedAdapter();
		// The first page holds 10 of the 11 orders. userexpertorderlist filters by phone and cuts
		// the list by the pageno and pagesize it is sent.
		await(() -> ad.getCount() == 10);
		assertEquals("王建国", ((Order) ad.getItem(0)).getName());
		// The eleventh order arrives only with the next page, at index 10.
		refusedThenPaged(p, 11);
		assertEquals(2, ((Order) ad.getItem(10)).getState());
	}

	@Test
	public void orderFlagsFollowTheState() {
		Activity a = Robolectric.setupActivity(Activity.class);
		List<Order> os = new ArrayList<>();
		// Gson reads the unquoted key leniently. States 0 to 3 must show flags p, b, y and g in
		// that order, and state 4 must show no image.
		for (int s = 0; s < 5; s++)
			os.add(new Gson().fromJson("{state:" + s + "}", Order.class));
		OrderAdapter ad = new OrderAdapter(a, os, R.layout.a_order_item, R.drawable.head);
		int[] flags = { R.drawable.flag_p, R.drawable.flag_b, R.drawable.flag_y, R.drawable.flag_g };
		for (int s = 0; s < 5; s++) {
			ImageView v = ad.getView(s, null, null).findViewById(R.id.order_state);
			if (s < 4)
				assertEquals(flags[s], shadowOf(v.getDrawable()).getCreatedFromResId());
			else
				assertNull(v.getDrawable());
		}
	}

	@Test
	public void messageNoticeTogglesSetTheImOptions() {
		signIn();
		LinkSettingActivity s = open(R.id.mine_setting, LinkSettingActivity.class);
		EMChatOptions o = EMChatManager.getInstance().getChatOptions();
		// Each pass opens a fresh message screen, so its toggles must start from the stored state.
		// Pass 0 turns sound off and leaves vibrate on; pass 1 turns sound back on and vibrate
		// off. The screen is destroyed before the chat options are checked.
		for (int k = 0; k < 2; k++) {
			click(s, R.id.message_notice);
			ActivityController<LinkMessageActivity> c = Robolectric.buildActivity(LinkMessageActivity.class, next(LinkMessageActivity.class)).setup();
			c.get().findViewById(R.id.sound_toggle).performClick();
			if (k == 1)
				c.get().findViewById(R.id.vibrate_toggle).performClick();
			c.destroy();
			assertEquals(k == 1, o.getNoticedBySound());
			assertEquals(k == 0, o.getNoticedByVibrate());
		}
		// The vibrate choice must also be written to the app_info preferences; reading it with a
		// default of true means a missing write fails the check.
		assertFalse(RuntimeEnvironment.getApplication().getSharedPreferences("app_info", 0).getBoolean("vibrate", true));
	}

	@Test
	public void becomeAnExpertOpensTheRegistrationPage() {
		signIn();
		LinkBehangjiaActivity b = open(R.id.mine_behangjia, LinkBehangjiaActivity.class);
		assertEquals(b.getString(R.string.behangjia), text(b, R.id.content));
		b.handleBehangjia(null);
		// The url ends in registration, the name for which the stub server sends its registration
		// page.
		assertEquals("https://im.helpdesk.example/admin/webforapp/registration", next(LinkBrowserActivity.class).getStringExtra("url"));
	}

	@Test
	public void freeTrialAppliesWithTheChosenFormats() {
		GlobalConstants.yetais.clear();
		signIn();
		LinkTryActivity t = open(R.id.mine_try, LinkTryActivity.class);
		ViewGroup rows = t.findViewById(R.id.yetai_layout);
		// Waits until two GridLayout rows of formats have been added.
		await(() -> rows.getChildCount() == 2);
		GridLayout r0 = (GridLayout) rows.getChildAt(0), r1 = (GridLayout) rows.getChildAt(1);
		// The third cell of r0 is clicked twice, so it ends unselected and the checks read true
		// false true. Only the first cell of r0 and the r1 cell are applied for.
		View[] v = { r0.getChildAt(0), r0.getChildAt(2), r1.getChildAt(1), r0.getChildAt(2) };
		for (View x : v)
			assertTrue(x.performClick());
		assertEquals("true false true", v[0].isSelected() + " " + v[1].isSelected() + " " + v[2].isSelected());
		assertEquals("家电", ((TextView) v[2]).getText());
		// n is the count before applying, so the new application sits at index n. AddApplyForReg
		// on the server stores the request fields just as they came.
		int n = list("applications").size();
		pause();
		t.handleTry(null);
		startNext(LinkThankActivity.class);
		Map<String, Object> ap = list("applications").get(n);
		// The two selected cells are sent as ids 1 and 6 under data, next to the signed-in phone.
		assertEquals(PHONE + " [{id=1}, {id=6}]", ap.get("phone") + " " + ap.get("data"));
	}

	@Test
	public void emailIsCheckedBeforeItIsSent() {
		// Tag 1 opens the editor on the email, as the format message checked below shows.
		LinkMineUpdateActivity u = start(LinkMineUpdateActivity.class, new Intent(RuntimeEnvironment.getApplication(), LinkMineUpdateActivity.class).putExtra("tag", 1));
		// The four addresses have, in turn, no @, no dot after @, a space, and nothing before @.
		// Each must be refused locally with the format toast.
		for (String e : new String[] { "abc", "a@b", "a b@c.com", "@c.com" }) {
			ShadowToast.reset();
			type(u, R.id.update_content, e);
			u.handleSave(null);
			assertEquals(e, "邮箱格式不正确", ShadowToast.getTextOfLatestToast());
		}
		// An address with _, -, + and a hyphenated domain passes the local check and reaches the
		// server. This test never signs in, and the server answers 用户不存在 when no stored user
		// matches the request's Username or username.
		type(u, R.id.update_content, "a_b-c+1@x-y.example.cn");
		u.handleSave(null);
		awaitToast("用户不存在");
	}

	@Test
	public void fileNamesAreTheHashCodeAndLastPathSegmentElseTheHashCode() {
		MyFileNameGenerator g = new MyFileNameGenerator();
		assertEquals("http://h.cn/img/a.jpg".hashCode() + "_a", g.generate("http://h.cn/img/a.jpg"));
		assertNotEquals(g.generate("http://h.cn/img/a.jpg"), g.generate("http://h.cn/thumb/a.jpg"));
		// With no extension in the last segment, or no slash at all, the name is the hashCode
		// alone.
		for (String s : new String[] { "http://h.cn/img/a", "a.jpg" })
			assertEquals(String.valueOf(s.hashCode()), g.generate(s));
	}
}
