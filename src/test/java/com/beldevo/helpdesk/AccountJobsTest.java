/*
 * Drives the account screens end to end under Robolectric: first-start guide, update offer,
 * sign-in, tab switching, SMS and invitation-code registration, password reset and change, forced
 * sign-out, input rules and JsonParse.checkCode. Each test taps handlers through JobTest's helpers
 * and follows the app screen by screen, reading the next started intent and building that activity
 * itself. State carried between steps lives in WebApiServer's store, the app_info preferences and
 * the chat SDK session; store edits are put back in finally. Every tap comes after a one-second
 * clock advance so the app's double-click guard accepts it.
 */
package com.beldevo.helpdesk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import com.beldevo.applib.utils.UserPreferenceUtils;
import com.beldevo.helpdesk.activity.*;
import com.beldevo.helpdesk.parse.JsonParse;
import com.beldevo.im.R;
import com.beldevo.stub.WebApiServer;
import com.easemob.EMError;
import com.easemob.chat.EMChat;
import com.easemob.chat.EMChatManager;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Values from WebApiServer.store() are cast to Map and List throughout, which is what the
 * unchecked suppression covers.
 */
@SuppressWarnings("unchecked")
public class AccountJobsTest extends JobTest {
	private static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	/**
	 * Editor over the app_info preferences whose is_1_1 flag the guide sets; nothing is saved
	 * until the caller commits.
	 */
	private static SharedPreferences.Editor appInfo() {
		return app().getSharedPreferences("app_info", Context.MODE_PRIVATE).edit();
	}

	/** A tap on a handler that ViewUtils.isFastDoubleClick guards. */
	private static void tap(Runnable handler) {
		// One second is well past the 500 ms window of ViewUtils.isFastDoubleClick, so the handler
		// called straight after is never read as a repeat.
		pause();
		handler.run();
	}

	/**
	 * Builds a new register screen from i, which must carry the phone, fills nick and the seeded
	 * PASSWORD, submits, and waits until toast is the latest one shown.
	 */
	private static void register(Intent i, String toast) {
		LinkRegisterActivity r = start(LinkRegisterActivity.class, i);
		type(r, R.id.nick, "新用户");
		type(r, R.id.password, PASSWORD);
		tap(() -> r.handleRegister(null));
		awaitToast(toast);
	}

	/** Signed out, and the main screen opened the sign-in screen. */
	private static Intent signedOut() {
		// Both the stored user's enable flag and the chat SDK login must be off before the
		// redirect to the index screen counts as the sign-out's result.
		assertFalse(UserPreferenceUtils.getInstance().getEnable());
		assertFalse(EMChat.getInstance().isLoggedIn());
		return next(LinkIndexActivity.class);
	}

	@Test
	public void firstStartShowsTheGuideThenTheWelcomeScreen() {
		// With is_1_1 unset, the welcome screen's next activity must be the guide.
		start(LinkWelcomeActivity.class);
		LinkGuideActivity guide = startNext(LinkGuideActivity.class);
		ViewPager pager = guide.findViewById(R.id.viewpager);
		assertEquals(4, pager.getAdapter().getCount());
		// Jumps without animation to page 3, the last of the four, before go_start is clicked; the
		// idle lets the pager settle.
		pager.setCurrentItem(3, false);
		idle();
		click(guide, R.id.go_start);
		// Leaving the guide records is_1_1, which the other tests set by hand before starting the
		// welcome screen.
		assertTrue(app().getSharedPreferences("app_info", Context.MODE_PRIVATE).getBoolean("is_1_1", false));
		startNext(LinkWelcomeActivity.class);
		// login=true is the extra that, as the sign-in test shows, makes the main screen open the
		// index screen.
		assertTrue(next(LinkMainActivity.class).getBooleanExtra("login", false));
	}

	/** The app targets API 22, where legacy storage takes any public folder (the shadow takes only the standard ones). */
	@Implements(DownloadManager.Request.class)
	public static class LegacyStorageRequest extends ShadowDownloadManager.ShadowRequest {
		/**
		 * The real request, returned from the override so builder-style chaining on it keeps
		 * working.
		 */
		@RealObject
		DownloadManager.Request r;

		@Override
		@Implementation
		protected DownloadManager.Request setDestinationInExternalPublicDir(String dir, String sub) {
			// The folder name goes through Environment.getExternalStoragePublicDirectory without a
			// check against the standard names, and the result becomes the base for sub.
			setDestinationFromBase(Environment.getExternalStoragePublicDirectory(dir), sub);
			return r;
		}
	}

	@Test
	@Config(shadows = LegacyStorageRequest.class)
	public void welcomeOffersTheNewVersionThenOpensTheMainScreen() {
		// Marks the guide as seen, so the welcome screen does not open it as in the first-start
		// test.
		appInfo().putBoolean("is_1_1", true).commit();
		Map<String, Object> v = (Map<String, Object>) WebApiServer.store().get("checkversion");
		// Raising lastVersion to 5 is what makes the welcome screen show the dialog awaited below;
		// put returns the old value, restored in finally so later tests see the store unchanged.
		Object was = v.put("lastVersion", 5);
		try {
			for (int b : new int[] { AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE }) {
				// Clears the previous run's dialog, or getLatestAlertDialog would return it before
				// the new one appears.
				ShadowAlertDialog.reset();
				start(LinkWelcomeActivity.class);
				// The version check answers through the main looper, so the dialog appears only
				// after await has idled it.
				await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
				ShadowAlertDialog.getLatestAlertDialog().getButton(b).performClick();
				// Either button, accept or decline, must still lead on to the main screen asking
				// for sign-in.
				assertTrue(next(LinkMainActivity.class).getBooleanExtra("login", false));
			}
		} finally {
			v.put("lastVersion", was);
		}
		DownloadManager dm = (DownloadManager) app().getSystemService(Context.DOWNLOAD_SERVICE);
		// Two runs leave one download request, so only one of the two buttons queued it; its uri
		// is the checkversion url, looked up by the id kept in GlobalConstants.downLoadId.
		assertEquals(1, shadowOf(dm).getRequestCount());
		assertEquals(v.get("url"), shadowOf(shadowOf(dm).getRequest(GlobalConstants.downLoadId)).getUri().toString());
	}

	@Test
	public void signInReachesTheMainScreenAndSignsInAgainOnTheNextStart() {
		// Started with login=true, the main screen hands off to the index screen, whose sign-in
		// button opens the sign-in screen.
		LinkMainActivity main = start(LinkMainActivity.class, new Intent(app(), LinkMainActivity.class).putExtra("login", true));
		Intent ii = next(LinkIndexActivity.class);
		LinkIndexActivity index = start(LinkIndexActivity.class, ii);
		tap(() -> index.handleLogin(null));
		Intent li = next(LinkLoginActivity.class);
		LinkLoginActivity login = start(LinkLoginActivity.class, li);
		type(login, R.id.phone, PHONE);
		// abc124 is one character off the seeded password, so the server answers with the
		// wrong-password toast.
		type(login, R.id.password, "abc124");
		tap(() -> login.handleLogin(null));
		awaitToast("密码错误");
		type(login, R.id.password, PASSWORD);
		tap(() -> login.handleLogin(null));
		await(login::isFinishing);
		// These activities are built separately, so each result is fed back by hand with the
		// intent that opened the next screen: sign-in to index, which then finishes, then index to
		// main.
		shadowOf(index).receiveResult(li, shadowOf(login).getResultCode(), null);
		assertTrue(index.isFinishing());
		shadowOf(main).receiveResult(ii, shadowOf(index).getResultCode(), null);
		idle();
		assertEquals(4, main.getSupportFragmentManager().getFragments().size());
		assertTrue(main.findViewById(R.id.navi_assist).isSelected());
		// Only the chat session is dropped while the stored user stays, so the welcome screen must
		// sign the chat back in and no longer ask main for sign-in.
		EMChatManager.getInstance().logout();
		appInfo().putBoolean("is_1_1", true).commit();
		start(LinkWelcomeActivity.class);
		assertTrue(EMChat.getInstance().isLoggedIn());
		assertFalse(next(LinkMainActivity.class).getBooleanExtra("login", true));
	}

	@Test
	public void tabsSwitchAndBackTwiceLeaves() {
		signIn();
		LinkMainActivity main = start(LinkMainActivity.class);
		List<Fragment> f = main.getSupportFragmentManager().getFragments();
		int[] navi = { R.id.navi_hangjia, R.id.navi_discovery, R.id.navi_mine, R.id.navi_assist };
		// Fragments are listed one ahead of navi: clicking navi[i] must leave only fragment
		// (i+1)%4 visible, e.g. i=3, navi_assist, shows fragment 0.
		for (int i = 0; i < 4; i++) {
			click(main, navi[i]);
			for (int j = 0; j < 4; j++)
				assertEquals(j == (i + 1) % 4, !f.get(j).isHidden());
		}
		// Two back presses with no pause between them: the first keeps main open, the second
		// finishes it.
		main.onBackPressed();
		assertFalse(main.isFinishing());
		main.onBackPressed();
		assertTrue(main.isFinishing());
	}

	/** The last SMS the stand-in server sent to phone. */
	private static String sentSms(String phone) {
		// The stored text is used whole, both as the SMS code and, after a password reset, as the
		// new password.
		return ((Map<String, String>) WebApiServer.store().get("sms")).get(phone);
	}

	private static int secondsSinceSend(LinkAuthSmsActivity sms) {
		// seconds is a private field of the SMS screen, read by reflection; any failure to reach
		// it becomes an AssertionError so the test fails at once.
		try {
			Field seconds = LinkAuthSmsActivity.class.getDeclaredField("seconds");
			seconds.setAccessible(true);
			return seconds.getInt(sms);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/** On the SMS screen (type 1): sends the code to phone, enters it and gives the register screen's intent. */
	private static Intent smsCode(Intent si, String phone, boolean tryWrong) {
		// Type 1 is the flow that ends on the register screen, which smsCode expects after the
		// code.
		assertEquals(1, si.getIntExtra("type", 0));
		// Built through a controller rather than start so the screen can be paused and resumed
		// below.
		ActivityController<LinkAuthSmsActivity> c = Robolectric.buildActivity(LinkAuthSmsActivity.class, si).setup();
		LinkAuthSmsActivity sms = c.get();
		type(sms, R.id.phone, phone);
		tap(() -> sms.handleSendCode(null));
		awaitToast("发送成功");
		if (tryWrong) {
			// the minute until the next send goes on while the user reads the SMS in another app
			c.pause();
			// Over a second of real time passes while paused, since the countdown runs on the
			// app's own threads, which only real time advances.
			sleep(1100);
			c.resume();
			int at = secondsSinceSend(sms);
			// Waiting for seconds to grow past its value at resume shows the countdown kept going
			// through the pause.
			await(() -> secondsSinceSend(sms) > at);
			tap(() -> sms.handleSendCode(null));
			// Checked right after the tap with no wait, so this refusal and the wrong-code toast
			// must be shown during the tap itself.
			assertEquals("发短信的频率过高，请稍后再试", ShadowToast.getTextOfLatestToast());
			type(sms, R.id.code, "000000");
			tap(() -> sms.handleNext(null));
			assertEquals("验证码有误", ShadowToast.getTextOfLatestToast());
		}
		// The code the server stored for this phone moves the flow on to registration, with the
		// phone passed as an extra.
		type(sms, R.id.code, sentSms(phone));
		tap(() -> sms.handleNext(null));
		Intent ri = next(LinkRegisterActivity.class);
		assertEquals(phone, ri.getStringExtra("phone"));
		return ri;
	}

	@Test
	public void registerWithTheSmsCode() {
		// The index screen's register button opens the SMS screen that smsCode then drives.
		tap(() -> start(LinkIndexActivity.class).handleRegister(null));
		Intent ri = smsCode(next(LinkAuthSmsActivity.class), "13900040005", true);
		// The same intent submitted twice: the first registers the phone, the second is refused
		// because the phone is now taken.
		register(ri, "注册成功");
		register(ri, "该手机号已注册");
	}

	@Test
	public void signInScreenRegistersThroughTheInvitationCode() {
		String phone = "13900040006";
		tap(() -> start(LinkLoginActivity.class).handleRegister(null));
		LinkAuthCodeActivity a = startNext(LinkAuthCodeActivity.class);
		// A wrong invitation code keeps this screen open; 888888 is accepted, passed on as the SMS
		// screen's code extra, and finishes it.
		type(a, R.id.code, "000000");
		tap(() -> a.handleNext(null));
		awaitToast("验证码无效");
		assertFalse(a.isFinishing());
		type(a, R.id.code, "888888");
		tap(() -> a.handleNext(null));
		Intent si = next(LinkAuthSmsActivity.class);
		assertEquals("888888", si.getStringExtra("code"));
		assertTrue(a.isFinishing());
		register(smsCode(si, phone, false), "注册成功");
		// The new account signs in with PASSWORD, the one register typed, and becomes the stored
		// LinkUser.
		signIn(phone);
		assertEquals(phone, UserPreferenceUtils.getInstance().getLinkUser().getPhone());
	}

	@Test
	public void forgottenPasswordIsMadeAndSentToThePhone() {
		String phone = "13900040030";
		register(new Intent(app(), LinkRegisterActivity.class).putExtra("phone", phone), "注册成功");
		LinkLoginActivity login = start(LinkLoginActivity.class);
		tap(() -> login.handleForget(null));
		LinkForgetActivity f = startNext(LinkForgetActivity.class);
		// Three inputs in order: 1380000000 has only ten digits so it fails the phone check,
		// 13900040007 is well-formed but unregistered, and the registered phone gets its new
		// password by SMS.
		for (String[] c : new String[][] { { "1380000000", "请输入正确的手机号" }, { "13900040007", "用户不存在" }, { phone, "新密码已发送至" + phone } }) {
			type(f, R.id.phone, c[0]);
			tap(() -> f.handleSubmit(null));
			awaitToast(c[1]);
		}
		assertTrue(f.isFinishing());
		type(login, R.id.phone, phone);
		type(login, R.id.password, PASSWORD);
		// The old password no longer works; the one sent by SMS does.
		tap(() -> login.handleLogin(null));
		awaitToast("密码错误");
		signIn(phone, sentSms(phone));
	}

	@Test
	public void settingsChangeThePasswordAndSignOut() {
		String phone = "13900040020";
		register(new Intent(app(), LinkRegisterActivity.class).putExtra("phone", phone), "注册成功");
		signIn(phone);
		start(LinkMainActivity.class);
		LinkSettingActivity s = start(LinkSettingActivity.class);
		click(s, R.id.changepwd);
		Intent ci = next(LinkChangeActivity.class);
		LinkChangeActivity c = start(LinkChangeActivity.class, ci);
		// Wrong old password first, then the right one, with new123 still typed as the new
		// password.
		type(c, R.id.oldpwd, "abc124");
		type(c, R.id.newpwd, "new123");
		tap(() -> c.handleSave(null));
		awaitToast("原密码错误");
		type(c, R.id.oldpwd, PASSWORD);
		tap(() -> c.handleSave(null));
		await(c::isFinishing);
		// The change screen's result, passed back by hand, finishes the settings screen and leaves
		// the user signed out.
		shadowOf(s).receiveResult(ci, shadowOf(c).getResultCode(), null);
		assertTrue(s.isFinishing());
		signedOut();
		signIn(phone, "new123");
		s = start(LinkSettingActivity.class);
		// Sign-out asks first; here its negative button is the one that goes ahead.
		click(s, R.id.lagout);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle();
		assertTrue(s.isFinishing());
		signedOut();
	}

	@Test
	public void signedInElsewhereOrRemovedSignsOut() {
		signIn();
		start(LinkMainActivity.class);
		// i=0 reports CONNECTION_CONFLICT and i=1 USER_REMOVED; the index intent carries i as its
		// type, which picks the toast the index screen shows.
		for (int i = 0; i < 2; i++) {
			// Signs in again each round, since the previous round ended signed out.
			signIn();
			EMChatManager.getInstance().reportConnectionError(i == 0 ? EMError.CONNECTION_CONFLICT : EMError.USER_REMOVED);
			idle();
			Intent in = signedOut();
			assertEquals(i, in.getIntExtra("type", -1));
			start(LinkIndexActivity.class, in);
			assertEquals(i == 0 ? "账户已在别处登录" : "账户出现异常", ShadowToast.getTextOfLatestToast());
		}
	}

	/**
	 * Each case gives one value per id, typed in the same order, then the expected toast at index
	 * ids.length; e.g. ids {phone, password} with case {"", PASSWORD, p} expects p.
	 */
	private static void rules(Activity a, Runnable submit, int[] ids, String[][] cases) {
		for (String[] c : cases) {
			for (int i = 0; i < ids.length; i++)
				type(a, ids[i], c[i]);
			// Reset so a submit that shows no toast reads as null rather than the previous case's
			// text.
			ShadowToast.reset();
			tap(submit);
			assertEquals(c[ids.length], ShadowToast.getTextOfLatestToast());
		}
	}

	@Test
	public void phoneAndPasswordRulesOfSignInAndRegister() {
		// abc12 is one short of six characters, abc123中 has seven but holds a Chinese character,
		// and abc 123 has a space; each must be refused with w.
		String p = "请输入正确的手机号", w = "请输入正确格式的密码";
		LinkLoginActivity l = start(LinkLoginActivity.class);
		rules(l, () -> l.handleLogin(null), new int[] { R.id.phone, R.id.password }, new String[][] { { "", PASSWORD, p },
				{ "1380000000", PASSWORD, p }, { "23800000000", PASSWORD, p }, { PHONE, "", w }, { PHONE, "abc12", w }, { PHONE, "abc123中", w }, { PHONE, "abc 123", w } });
		LinkRegisterActivity r = start(LinkRegisterActivity.class);
		rules(r, () -> r.handleRegister(null), new int[] { R.id.phone, R.id.password, R.id.nick }, new String[][] { { "", PASSWORD, "n", p },
				{ PHONE, "abc12", "n", w }, { PHONE, "abc123中", "n", w }, { PHONE, PASSWORD, "", "请输入正确的昵称" } });
	}

	@Test
	public void checkCodeGivesTheMsgOrThrows() throws Exception {
		// Code 0 yields an empty string whatever Msg says, a non-zero Code yields Msg, and a
		// missing Code throws JSONException.
		assertEquals("", JsonParse.checkCode(new JSONObject("{\"Code\":0,\"Msg\":\"ok\"}")));
		assertEquals("密码错误", JsonParse.checkCode(new JSONObject("{\"Code\":1,\"Msg\":\"密码错误\"}")));
		try {
			JsonParse.checkCode(new JSONObject("{\"Msg\":\"ok\"}"));
			fail();
		} catch (JSONException e) {
		}
	}
}
