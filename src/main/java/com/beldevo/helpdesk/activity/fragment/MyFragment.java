/*
 * Account tab whose rows each open a separate screen. One onClick handles all six rows by view id.
 * Only the trial row passes extra data: the stored phone.
 */
package com.beldevo.helpdesk.activity.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.beldevo.applib.utils.UserPreferenceUtils;
import com.beldevo.helpdesk.activity.LinkBehangjiaActivity;
import com.beldevo.helpdesk.activity.LinkHouseActivity;
import com.beldevo.helpdesk.activity.LinkMineInfoActivity;
import com.beldevo.helpdesk.activity.LinkOrderActivity;
import com.beldevo.helpdesk.activity.LinkSettingActivity;
import com.beldevo.helpdesk.activity.LinkTryActivity;
import com.beldevo.im.R;

/**
 * 我的
 * 
 */
public class MyFragment extends BaseFragment implements View.OnClickListener {

	/**
	 * Every id here must exist in a_myfragment, because onCreateView looks up and binds each one.
	 */
	private static final int[] rows = { R.id.mine_info, R.id.mine_order, R.id.mine_house, R.id.mine_setting, R.id.mine_behangjia, R.id.mine_try };

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.a_myfragment, null);
		// The fragment itself is the listener, so adding a row means adding its id here and a case
		// in onClick.
		for (int id : rows)
			v.findViewById(id).setOnClickListener(this);
		return v;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.mine_info:
			startActivity(new Intent(getActivity(), LinkMineInfoActivity.class));
			break;
		case R.id.mine_order:
			startActivity(new Intent(getActivity(), LinkOrderActivity.class));
			break;
		case R.id.mine_house:
			startActivity(new Intent(getActivity(), LinkHouseActivity.class));
			break;
		case R.id.mine_setting:
			startActivity(new Intent(getActivity(), LinkSettingActivity.class));
			break;
		case R.id.mine_behangjia:
			startActivity(new Intent(getActivity(), LinkBehangjiaActivity.class));
			break;
		case R.id.mine_try:
			// The stored phone is passed as the phone extra and is null if none was saved.
			startActivity(new Intent(getActivity(), LinkTryActivity.class).putExtra("phone", UserPreferenceUtils.getInstance().getPhone()));
			break;
		}
	}
}
