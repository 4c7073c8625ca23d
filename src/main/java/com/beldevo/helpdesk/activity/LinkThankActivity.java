/*
 * Static screen that only sets the a_thank layout and adds no behavior of its own.
 */
package com.beldevo.helpdesk.activity;

import android.os.Bundle;

import com.beldevo.im.R;

/**
 * 申请试用成功
 * 
 */
public class LinkThankActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_thank);
	}
}
