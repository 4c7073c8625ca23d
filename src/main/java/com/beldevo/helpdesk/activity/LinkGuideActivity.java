/*
 * Swipeable four-page intro. goStart records that the intro was seen, opens the welcome screen and
 * closes this one.
 */
package com.beldevo.helpdesk.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.beldevo.helpdesk.activity.fragment.GuideFragment;
import com.beldevo.im.R;

/**
 * 引导页
 * 
 */
public class LinkGuideActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_guide);

		ViewPager viewpager = (ViewPager) findViewById(R.id.viewpager);
		viewpager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {

			@Override
			public Fragment getItem(int position) {
				// Pages are numbered from 1, so positions 0 to 3 become pages 1 to 4.
				return GuideFragment.newInstance(position + 1);
			}

			@Override
			public int getCount() {
				return 4;
			}
		});
	}

	public void goStart() {
		// Stored with commit before leaving, so the flag is saved by the time the welcome screen
		// starts.
		getSharedPreferences("app_info", Context.MODE_PRIVATE).edit().putBoolean("is_1_1", true).commit();
		startActivity(new Intent(this, LinkWelcomeActivity.class));
		finish();
	}
}
