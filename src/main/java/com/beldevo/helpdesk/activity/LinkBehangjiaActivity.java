/*
 * Shows the R.string.behangjia text and, from handleBehangjia, opens a fixed registration page by
 * passing it as the "url" extra to LinkBrowserActivity.
 */
package com.beldevo.helpdesk.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.beldevo.im.R;

/**
 * 申请行家
 * 
 */
public class LinkBehangjiaActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_behangjia);
		
		TextView content = (TextView) findViewById(R.id.content);
		content.setText(R.string.behangjia);
	}

	public void handleBehangjia(View v) {
		startActivity(new Intent(this, LinkBrowserActivity.class).putExtra("url", "https://im.helpdesk.example/admin/webforapp/registration"));
	}
}
