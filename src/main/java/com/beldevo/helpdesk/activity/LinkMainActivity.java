/*
 * Main screen that hosts four tab fragments above a bottom navigation bar and tracks which tab is
 * shown. At start it either opens LinkIndexActivity with request code 101 or builds the tabs at
 * once; a RESULT_OK for 101 builds them, any other result closes every activity through the
 * application. A new-message receiver is registered in onCreate and unregistered in onDestroy; it
 * consumes each chat broadcast, passes the message on and refreshes the assistant tab. The view
 * fields and fragment list are null until init runs, so the tab-switching methods depend on init
 * having run first.
 */
package com.beldevo.helpdesk.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.beldevo.applib.utils.UserPreferenceUtils;
import com.beldevo.helpdesk.LinkApplication;
import com.beldevo.helpdesk.activity.fragment.DiscoveryFragment;
import com.beldevo.helpdesk.activity.fragment.HangjiaFragment;
import com.beldevo.helpdesk.activity.fragment.MainFragment;
import com.beldevo.helpdesk.activity.fragment.MyFragment;
import com.beldevo.im.R;

import java.util.ArrayList;
import java.util.List;

public class LinkMainActivity extends BaseActivity {
	private View navi;
	/**
	 * selectView is the navigation item currently marked selected; changeMain swaps the mark from
	 * it to the new item.
	 */
	private View discovery_l, hangjia_l, mine_l,assist_l, selectView;
	private View white_area,main_container;
	/**
	 * Index into indexFragments: 0 assistant, 1 hangjia, 2 discovery, 3 mine.
	 */
	private int currentIndex;
	/**
	 * Holds the last tab other than 0, because changeTabFragment never stores 0 here.
	 */
	private int preIndex;// 上一个fragment
	private TextView message_num;
	private FragmentManager fm;
	private List<Fragment> indexFragments = null;
	
	private NewMessageBroadcastReceiver receiver;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_main);
		
		// With the login extra set, the tabs are built only after the login flow returns
		// RESULT_OK.
		if(getIntent().getBooleanExtra("login", false))
			goLogin();
		else
			init();
		
		//开启新消息接收广播
		receiver = new NewMessageBroadcastReceiver();
		IntentFilter intentFilter = new IntentFilter(EMChatManager.getInstance().getNewMessageBroadcastAction());
		// The receiver has a priority so it ranks against other receivers of the same action;
		// abortBroadcast in onReceive then stops lower-priority ones.
		intentFilter.setPriority(4);//设置广播接收器的优先级
		registerReceiver(receiver,intentFilter);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode==101){
			if(resultCode==RESULT_OK){
				// RESULT_OK builds the tabs; any other result, such as backing out of login,
				// closes all activities.
				init();
			}else{
				((LinkApplication)getApplication()).finishAllActivities();
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		try{
			// Any exception from unregistering is ignored so destruction continues.
			unregisterReceiver(receiver);//注销广播
			receiver = null;
		}catch(Exception e){}
		
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// This can run before init, so the assistant item is looked up directly when the field is
		// still null.
		if(assist_l==null)
			assist_l = findViewById(R.id.navi_assist);
		refreshAssist();
		changeMain(assist_l);
	}
	
	/**
	 * Logs out of chat, sets the preference flag to false and sends type to the login entry
	 * screen; request 101 routes its result back to onActivityResult.
	 */
	public void accountError(int type){
		EMChatManager.getInstance().logout();
		UserPreferenceUtils.getInstance().setEnable(false);
		startActivityForResult(new Intent(LinkMainActivity.this,LinkIndexActivity.class).putExtra("type", type),101);
	}
	
	public void goLogin(){
		startActivityForResult(new Intent(LinkMainActivity.this,LinkIndexActivity.class), 101);
	}
	
	private void init(){
		navi = findViewById(R.id.navi);
		white_area = findViewById(R.id.white_area);
		main_container = findViewById(R.id.main_container);
		
		discovery_l = findViewById(R.id.navi_discovery);
		hangjia_l = findViewById(R.id.navi_hangjia);
		mine_l = findViewById(R.id.navi_mine);
		assist_l = findViewById(R.id.navi_assist);
		
		message_num = (TextView) findViewById(R.id.message_num);
		// resetNavi needs the four navigation views found above, and it makes assistant the
		// selected item to match currentIndex 0.
		resetNavi();

		currentIndex = 0;
		fm = getSupportFragmentManager();
		indexFragments = new ArrayList<Fragment>();
		indexFragments.add(0, new MainFragment());// 助手fragment
		indexFragments.add(1, new HangjiaFragment());// 行家fragment
		indexFragments.add(2, new DiscoveryFragment());// 发现fragment
		indexFragments.add(3, new MyFragment());// 我的fragment

		FragmentTransaction ft = fm.beginTransaction();
		// replace clears the container and shows the assistant; the other three are added but
		// hidden, so later switches only toggle visibility and each fragment keeps its state.
		ft.replace(R.id.main_f, indexFragments.get(0));// 首先将助手fragment显示出来
		ft.add(R.id.main_f, indexFragments.get(1));
		ft.hide(indexFragments.get(1));
		ft.add(R.id.main_f, indexFragments.get(2));
		ft.hide(indexFragments.get(2));
		ft.add(R.id.main_f, indexFragments.get(3));
		ft.hide(indexFragments.get(3));
		ft.commit();

	}

	private void resetNavi(){
		selectView = assist_l;
		selectView.setSelected(true);
		discovery_l.setSelected(false);
		hangjia_l.setSelected(false);
		mine_l.setSelected(false);
	}
	
	// 底部tab显示和隐藏
	public void changeNaviShow() {
		// The bar and white_area are always set to opposite visibility.
		if (navi.getVisibility() == View.GONE) {
			navi.setVisibility(View.VISIBLE);
			white_area.setVisibility(View.GONE);
		} else {
			navi.setVisibility(View.GONE);
			white_area.setVisibility(View.VISIBLE);
		}
	}
	
	public void changeMainContainerColor(int resid){
		if(main_container!=null)
			main_container.setBackgroundResource(resid);
	}

	// 改变底部AB焦点和内容
	public void changeMain(View v) {
		// A tap on the tab already shown does nothing; otherwise the highlight moves and the
		// fragment switches.
		switch (v.getId()) {
		case R.id.navi_assist:
			if (currentIndex != 0) {
				v.setSelected(true);
				selectView.setSelected(false);
				selectView = v;
				changeTabFragment(0);
			}
			break;
		case R.id.navi_hangjia:
			if (currentIndex != 1) {
				v.setSelected(true);
				selectView.setSelected(false);
				selectView = v;
				changeTabFragment(1);
			}
			break;
		case R.id.navi_discovery:
			if (currentIndex != 2) {
				v.setSelected(true);
				selectView.setSelected(false);
				selectView = v;
				changeTabFragment(2);
			}
			break;
		case R.id.navi_mine:
			if (currentIndex != 3) {
				v.setSelected(true);
				selectView.setSelected(false);
				selectView = v;
				changeTabFragment(3);
			}
			break;
		default:
			break;
		}
	}
	
	// 隐藏、显示要切换的fragment
	private void changeTabFragment(int index) {
		FragmentTransaction ft = fm.beginTransaction();
		ft.setCustomAnimations(R.anim.slide_in_from_right,
				R.anim.slide_out_to_left);
		ft.hide(indexFragments.get(currentIndex));
		ft.show(indexFragments.get(index));
		ft.commit();
		// Example: going from 2 to 0 sets preIndex 2 and currentIndex 0; then going from 0 to 3
		// leaves preIndex at 2, since the old index was 0.
		if (currentIndex != 0)
			preIndex = currentIndex;
		currentIndex = index;
	}

	public void backFragment() {
		// preIndex 0 means no tab other than the assistant has been left yet, so it falls back to
		// hangjia. Every branch also toggles the navigation bar.
		if (preIndex == 0) {
			changeMain(hangjia_l);
			changeNaviShow();
		} else {
			switch (preIndex) {
			case 1:
				changeMain(hangjia_l);
				break;
			case 2:
				changeMain(discovery_l);
				break;
			case 3:
				changeMain(mine_l);
				break;
			default:
				break;
			}
			changeNaviShow();
		}
	}

	public void showNewMessage(int count) {
		// A count of 0 hides the badge and clears it; for example, 5 shows the text "5".
		if (count == 0) {
			message_num.setVisibility(View.GONE);
			message_num.setText("");
		} else {
			message_num.setText("" + count);
			message_num.setVisibility(View.VISIBLE);
		}
	}
	
	// 助手页正在显示时刷新会话
	private void refreshAssist() {
		// Skipped before init, when the list is null, and whenever a tab other than the assistant
		// is showing.
		if (indexFragments != null && currentIndex == 0)
			((MainFragment) indexFragments.get(0)).refresh();
	}

	public void showAssist(){
		changeMain(assist_l);
	}

	/***
	 * 新消息广播接收者
	 * 
	 */
	private class NewMessageBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Consuming the ordered broadcast keeps receivers with a lower priority from getting
			// it.
			abortBroadcast();// 取消广播继续传播
			
			// 消息id
			String msgid = intent.getStringExtra("msgid");
			// The message is looked up by the msgid extra, passed to notifyNewMessage, and then
			// the assistant list is refreshed if it is showing.
			EMMessage message = EMChatManager.getInstance().getMessage(msgid);
			notifyNewMessage(message);
			refreshAssist();
		}
	}
}
