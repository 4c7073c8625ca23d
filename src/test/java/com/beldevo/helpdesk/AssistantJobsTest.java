/*
 * Exercises the assist tab's chat with support_user and the app-level setup under Robolectric. The
 * first test sends a line, has deliver inject replies into the chat SDK, and checks the list, the
 * unread count and, once the tab is hidden, a notification whose intent brings the tab back. The
 * second checks the ImageLoader set up at app start and AppUtils' process and background checks,
 * the latter by giving the activity manager a cached process.
 */
package com.beldevo.helpdesk;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Process;
import android.widget.ListView;
import android.widget.TextView;

import com.beldevo.helpdesk.activity.LinkMainActivity;
import com.beldevo.helpdesk.utils.AppUtils;
import com.beldevo.im.R;
import com.beldevo.stub.WebApiServer;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

public class AssistantJobsTest extends JobTest {

	@Test
	public void assistantTabChatsWithSupportAndTheNotificationBringsItBack() {
		signIn();
		ActivityController<LinkMainActivity> c = Robolectric.buildActivity(LinkMainActivity.class).setup();
		LinkMainActivity main = c.get();
		TextView slogan = main.findViewById(R.id.slogan), num = main.findViewById(R.id.message_num);
		ListView list = main.findViewById(R.id.message_list);
		// The slogan is filled asynchronously with one of the store's sentences, so it is awaited
		// rather than read at once.
		await(() -> ((List<?>) WebApiServer.store().get("sentences")).contains(slogan.getText().toString()));
		// nanoTime makes the text unique, so the rows and messages found are this run's own.
		String hi = "你好" + System.nanoTime();
		type(main, R.id.content, hi);
		click(main, R.id.send);
		assertEquals("我: " + hi, list.getAdapter().getItem(list.getCount() - 1));
		List<EMMessage> all = EMChatManager.getInstance().getConversation("support_user").getAllMessages();
		// The seeded user's chat name is its phone, so the last message in support_user's
		// conversation comes from PHONE.
		assertEquals(PHONE, all.get(all.size() - 1).getFrom());

		deliver(hi + "!");
		deliver(hi + "!!");
		int last = list.getCount() - 1;
		assertEquals("客服: " + hi + "! 客服: " + hi + "!!", list.getAdapter().getItem(last - 1) + " " + list.getAdapter().getItem(last));
		// While the chat is on screen, replies add rows but raise no unread badge.
		assertFalse(num.isShown());

		click(main, R.id.navi_hangjia);
		assertFalse(list.isShown());
		// With sound off, the notification's defaults come down to vibration alone.
		main.getSharedPreferences("app_info", Context.MODE_PRIVATE).edit().putBoolean("sound", false).commit();
		deliver(hi + "?");
		Notification n = shadowOf((NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
		assertEquals("客服: " + hi + "?", n.tickerText);
		assertEquals(Notification.DEFAULT_VIBRATE, n.defaults);
		assertEquals("1", num.getText());

		// The notification's saved intent, given to main as a new intent, reopens the chat and
		// clears the badge.
		c.newIntent(shadowOf(n.contentIntent).getSavedIntent());
		idle();
		assertTrue(list.isShown());
		assertEquals("客服: " + hi + "?", list.getAdapter().getItem(list.getCount() - 1));
		assertFalse(num.isShown());
	}

	/** support_user sends text. */
	private static void deliver(String text) {
		EMMessage m = EMMessage.createReceiveMessage(EMMessage.Type.TXT);
		m.addBody(new TextMessageBody(text));
		m.setFrom("support_user");
		EMChatManager.getInstance().deliverMessage(m);
		idle();
	}

	@Test
	public void appSetsUpImageLoaderAndTellsItsProcessAndBackground() {
		ImageLoader il = ImageLoader.getInstance();
		assertTrue(il.isInited());
		// The cached file is named by the url's String.hashCode with a _b suffix.
		assertEquals("http://x.example/a/b.jpg".hashCode() + "_b", il.getDiskCache().get("http://x.example/a/b.jpg").getName());

		Context app = RuntimeEnvironment.getApplication();
		assertTrue(AppUtils.isNamedProcess(app, app.getPackageName()));
		assertFalse(AppUtils.isNamedProcess(app, "other"));
		// A null context is answered false rather than by a throw.
		assertFalse(AppUtils.isNamedProcess(null, app.getPackageName()));

		ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
		assertFalse(AppUtils.isApplicationInBackground(app));
		ActivityManager.RunningAppProcessInfo p = new ActivityManager.RunningAppProcessInfo(app.getPackageName(), Process.myPid(), null);
		p.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
		shadowOf(am).setProcesses(Arrays.asList(p));
		// Foreground until the only listed process for this pid is marked IMPORTANCE_CACHED.
		assertTrue(AppUtils.isApplicationInBackground(app));
	}
}
