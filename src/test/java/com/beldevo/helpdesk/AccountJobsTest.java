package com.beldevo.helpdesk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.os.Looper;

import com.beldevo.helpdesk.activity.LinkGuideActivity;
import com.beldevo.helpdesk.activity.LinkMainActivity;
import com.beldevo.helpdesk.activity.LinkWelcomeActivity;
import com.beldevo.im.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class AccountJobsTest extends JobTest {

	@Test
	public void firstStartShowsTheGuideThenTheWelcomeScreen() {
		start(LinkWelcomeActivity.class);
		LinkGuideActivity guide = startNext(LinkGuideActivity.class);
		ViewPager pager = guide.findViewById(R.id.viewpager);
		assertEquals(4, pager.getAdapter().getCount());
		pager.setCurrentItem(3, false);
		org.robolectric.Shadows.shadowOf(Looper.getMainLooper()).idle();
		click(guide, R.id.go_start);
		assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences("app_info", Context.MODE_PRIVATE).getBoolean("is_1_1", false));
		startNext(LinkWelcomeActivity.class);
		assertTrue(next(LinkMainActivity.class).getBooleanExtra("login", false));
	}
}
