package com.beldevo.helpdesk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.beldevo.helpdesk.activity.LinkLoginActivity;
import com.beldevo.helpdesk.utils.ViewUtils;
import com.beldevo.stub.MediaProvider;
import com.beldevo.stub.WebApiServer;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.beldevo.im.R;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

/** Runs the app's jobs under Robolectric against the stand-in web API. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public abstract class JobTest {
	/** The user seeded in stubs/data/store.json. */
	protected static final String PHONE = "13800000000", PASSWORD = "abc123";

	@Before
	public void startServer() throws Exception {
		WebApiServer.start();
		// app statics outlive a test in the sandbox, but its clock starts again: forget the last click
		Field last = ViewUtils.class.getDeclaredField("lastClickTime");
		last.setAccessible(true);
		last.setLong(null, 0);
		Robolectric.setupContentProvider(MediaProvider.class, "media");
		pause();
	}

	/** The next test's app, like a new process, sets up its own ImageLoader (a second init would be ignored). */
	@After
	public void stopImageLoader() {
		ImageLoader.getInstance().destroy();
	}

	/** A user's pause between two taps: ViewUtils.isFastDoubleClick reads this clock. */
	protected static void pause() {
		ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
	}

	/** 100 ms after the last tap: ViewUtils.isFastDoubleClick refuses what comes now. */
	protected static void soon() {
		ShadowSystemClock.advanceBy(Duration.ofMillis(100));
	}

	/** The list's rows, without its header and footer views. */
	protected static int rows(PullToRefreshListView p) {
		ListView l = p.getRefreshableView();
		return l.getCount() - l.getHeaderViewsCount() - l.getFooterViewsCount();
	}

	/** Scrolls the list to its last row and stops there. */
	protected static void scroll(PullToRefreshListView p) {
		p.onScroll(p.getRefreshableView(), 0, 1, 1);
		p.onScrollStateChanged(p.getRefreshableView(), 0);
		idle();
	}

	/** Pulls the list down and lets go: it shows that it refreshes and calls its listener, as on release. */
	@SuppressWarnings("unchecked")
	protected static void pull(PullToRefreshListView p) {
		p.setRefreshing(false);
		try {
			Field f = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener");
			f.setAccessible(true);
			((PullToRefreshBase.OnRefreshListener<ListView>) f.get(p)).onRefresh(p);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/** A pull and a scroll that come right after a tap are refused: the pull ends, and the next scroll still gets the next page, which makes all rows. */
	protected static void refusedThenPaged(PullToRefreshListView p, int all) {
		pause();
		ViewUtils.isFastDoubleClick();
		soon();
		pull(p);
		assertFalse(p.isRefreshing());
		soon();
		scroll(p);
		pause();
		scroll(p);
		await(() -> rows(p) == all);
	}

	/** Runs the main looper, where Volley answers, until cond holds (at most 10 s). */
	protected static void await(BooleanSupplier cond) {
		for (int i = 0; i < 200; i++) {
			idle();
			if (cond.getAsBoolean())
				return;
			sleep(50);
		}
		throw new AssertionError("timed out");
	}

	/** Waits ms of real time, where the app's own threads run. */
	protected static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static <T extends Activity> T start(Class<T> c, Intent intent) {
		T a = Robolectric.buildActivity(c, intent).setup().get();
		idle();
		return a;
	}

	protected static <T extends Activity> T start(Class<T> c) {
		return start(c, new Intent(RuntimeEnvironment.getApplication(), c));
	}

	/** The next activity the app started, which must be of class c. */
	protected static Intent next(Class<?> c) {
		Intent[] i = new Intent[1];
		await(() -> (i[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
		assertEquals(c.getName(), i[0].getComponent().getClassName());
		return i[0];
	}

	/** Starts the next activity the app started, which must be of class c. */
	protected static <T extends Activity> T startNext(Class<T> c) {
		return start(c, next(c));
	}

	protected static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	protected static void click(Activity a, int id) {
		pause();
		View v = a.findViewById(id);
		assertNotNull(v);
		assertTrue(v.performClick());
		idle();
	}

	/** Runs step while the stand-in fails on its store's key (it answers 500), and waits for the toast that tells of it. */
	protected static void failing(String key, String toast, Runnable step) {
		Object was = WebApiServer.store().put(key, null);
		ShadowToast.reset();
		try {
			step.run();
			awaitToast(toast);
		} finally {
			WebApiServer.store().put(key, was);
		}
	}

	/** Waits for the toast with this text. */
	protected static void awaitToast(String text) {
		await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Signs the seeded user in through the sign-in screen. */
	protected static void signIn() {
		signIn(PHONE);
	}

	protected static void signIn(String phone) {
		signIn(phone, PASSWORD);
	}

	protected static void signIn(String phone, String password) {
		LinkLoginActivity login = start(LinkLoginActivity.class);
		type(login, R.id.phone, phone);
		type(login, R.id.password, password);
		pause();
		login.handleLogin(null);
		await(login::isFinishing);
	}

	/** Puts a fresh user (password PASSWORD) into the stand-in's store and signs it in. */
	@SuppressWarnings("unchecked")
	protected static Map<String, Object> signInNew(String phone) {
		Map<String, Object> u = new HashMap<>();
		for (String k : new String[] { "sex", "email", "area", "avatar" })
			u.put(k, "");
		u.put("nickname", "新用户");
		u.put("phone", phone);
		u.put("easemob_username", phone);
		u.put("password", PASSWORD);
		u.put("easemob_password", PASSWORD);
		synchronized (WebApiServer.store()) {
			((List<Object>) WebApiServer.store().get("users")).add(u);
		}
		signIn(phone);
		return u;
	}
}
