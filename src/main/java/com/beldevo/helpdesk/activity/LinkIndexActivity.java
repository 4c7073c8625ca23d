/*
 * Entry screen offering login and registration. When opened with a "type" extra of 0 it shows an
 * "account signed in elsewhere" toast, and with 1 an "account error" toast; any other value,
 * including the -1 default, shows nothing. A successful login result is passed on to this screen's
 * caller, and the screen then closes.
 */
package com.beldevo.helpdesk.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.beldevo.helpdesk.utils.ToastUtils;
import com.beldevo.helpdesk.utils.ViewUtils;
import com.beldevo.im.R;

public class LinkIndexActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_index);

		int type = getIntent().getIntExtra("type", -1);
		switch (type) {
		case 0:
			ToastUtils.show(this, "账户已在别处登录");
			break;

		case 1:
			ToastUtils.show(this, "账户出现异常");
			break;
		}
	}

	public void handleLogin(View v) {
		if (!ViewUtils.isFastDoubleClick()) {
			// Request code 112 is what onActivityResult matches to recognise the login result.
			startActivityForResult(
					new Intent(LinkIndexActivity.this, LinkLoginActivity.class),
					112);
		}
	}
	
	public void handleRegister(View v) {
		if (!ViewUtils.isFastDoubleClick()) {
			// Registration opens the SMS screen with type 1, and no result is awaited from it.
			startActivity(new Intent(this, LinkAuthSmsActivity.class).putExtra("type", 1));
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 112 && resultCode == Activity.RESULT_OK) {
			setResult(Activity.RESULT_OK);
			finish();
		}
	}
}
