/*
 * Serves as the launch screen. If a stored preference says the guide has not been seen, it opens
 * the guide screen and does nothing else. Otherwise it shows a full-screen image picked by the
 * closest aspect ratio, checks for a newer version on a pool thread, and starts a chat login if
 * none is active. The version listener reports through the volatile flag, which the worker thread
 * polls. Each outcome ends by sending message 0 to the handler, which opens the main screen unless
 * back was pressed.
 */
package com.beldevo.helpdesk.activity;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;
import android.widget.ImageView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.baidu.mobstat.StatService;
import com.easemob.EMCallBack;
import com.easemob.chat.EMChat;
import com.easemob.chat.EMChatManager;
import com.beldevo.applib.utils.ThreadPool;
import com.beldevo.applib.utils.UserPreferenceUtils;
import com.beldevo.helpdesk.GlobalConstants;
import com.beldevo.helpdesk.LinkApplication;
import com.beldevo.helpdesk.bean.Yetai;
import com.beldevo.helpdesk.parse.JsonParse;
import com.beldevo.helpdesk.utils.StringUtils;
import com.beldevo.helpdesk.utils.ToastUtils;
import com.beldevo.im.R;

import java.io.File;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class LinkWelcomeActivity extends BaseActivity {

	private ImageView welcomelinear;
	
	private DisplayMetrics dm;
	
	/**
	 * Set by onBackPressed and read by the handler, so a back press during the splash stops the
	 * later jump to the main screen.
	 */
	private boolean isCancel=false;
	
	private final int[] picResourceId={R.drawable.w480_800,R.drawable.w540_960,R.drawable.w640_960};
	
	/**
	 * Parallel to picResourceId: entry i is the width-to-height ratio that getPicResourceId
	 * compares the screen against for image i.
	 */
	private final double[] widthAndHeight={0.6,0.5525,0.6667};
	
	/**
	 * Created with the activity on the main thread, so messages sent from the worker thread are
	 * handled on the main thread.
	 */
	private Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case 0:
				if(!isCancel){
					// The "login" extra is true when the chat client is not logged in at the
					// moment the message is handled. The login started in onCreate is asynchronous
					// and may still be running.
					if(!EMChat.getInstance().isLoggedIn()){
						startActivity(new Intent(LinkWelcomeActivity.this,LinkMainActivity.class).putExtra("login", true));
						finish();
					}else{
						startActivity(new Intent(LinkWelcomeActivity.this,LinkMainActivity.class).putExtra("login", false));
						finish();
					}
				}
				break;
			}
		}
	};
	
	/**
	 * -1 means no version answer yet, 0 means a newer version with downloadUrl set, and 1 means no
	 * update, an error code or unparsable data. It is volatile because the listener writes it
	 * while the pool thread polls it.
	 */
	private volatile int flag=-1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(!getSharedPreferences("app_info", Context.MODE_PRIVATE).getBoolean("is_1_1", false)){
			startActivity(new Intent(this,LinkGuideActivity.class));
			finish();
		}else{
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
			setContentView(R.layout.a_welcome);
			dm=new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			welcomelinear=(ImageView) findViewById(R.id.welcomelinear);
			welcomelinear.setImageResource(getPicResourceId());
			
			// Runs off the main thread because checkUpdate sleeps. Example: a "no update" answer
			// seen at the first 500 ms poll, plus the 1000 ms pause, keeps the splash up for about
			// 1.5 s. With no answer at all it stays about 2.5 s.
			ThreadPool.execTask(new Runnable() {
				@Override
				public void run() {
					if(checkUpdate()){
						showUpdateAlert();
					}else{
						try {
							Thread.sleep(1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						handler.sendEmptyMessage(0);
					}
				}
			});
			
			if(!EMChat.getInstance().isLoggedIn()){
				login();
			}
		}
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
	
	//手动登录
	private void login(){
		// Logs in only when the stored user is enabled. Nothing waits for it, and login or loading
		// failures are ignored.
		UserPreferenceUtils preferenceUtils=UserPreferenceUtils.getInstance();
		if(preferenceUtils.getEnable()){
			EMChatManager.getInstance().login(preferenceUtils.getUsername(), preferenceUtils.getPassword(), new EMCallBack() {
				@Override
				public void onSuccess() {
					try {
						EMChatManager.getInstance().loadAllConversations();
					} catch (Exception e) {
					}
				}
				
				@Override
				public void onProgress(int progress, String status) {
					
				}
				
				@Override
				public void onError(int code, String message) {
					
				}
			});
		}
	}
	
	private boolean makeDir(String dir){
		File folder=Environment.getExternalStoragePublicDirectory(dir);
		// An existing directory counts as success; otherwise mkdirs decides and returns false if
		// the path cannot be created.
		if(folder.exists()&&folder.isDirectory()){
			return true;
		}
		return folder.mkdirs();
	}
	
	private String downloadUrl;
	
	private void downloadFile(){
		if(StringUtils.isBlank(downloadUrl)){
			handler.sendEmptyMessage(0);
		}else{
			String fileDir="LIM"+File.separator+"downloadapk";
			boolean makeFlag=makeDir(fileDir);
			if(makeFlag){
				//进入后台下载
				DownloadManager downloadManager=(DownloadManager) getSystemService(DOWNLOAD_SERVICE);
				Uri uri=Uri.parse(downloadUrl);
				DownloadManager.Request request=new DownloadManager.Request(uri);
				request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);
				request.setVisibleInDownloadsUi(false);
				request.setTitle(getResources().getString(R.string.app_name));
				request.setDescription("正在下载最新的安装文件...");
				if(Build.VERSION.SDK_INT >=Build.VERSION_CODES.HONEYCOMB){
					request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);  
				}
				// Uses the same relative path that makeDir just ensured.
				request.setDestinationInExternalPublicDir(fileDir,"lim_install.apk");

				// The enqueue id is kept in a shared constant because this activity finishes right
				// after; the download continues in the system service.
				GlobalConstants.downLoadId=downloadManager.enqueue(request);
				ToastUtils.show(LinkWelcomeActivity.this, "进入后台下载...");
				handler.sendEmptyMessage(0);
			}else{
				ToastUtils.show(LinkWelcomeActivity.this, "无法创建下载目录");
				handler.sendEmptyMessage(0);
			}
		}
	}
	
	private void showUpdateAlert(){
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				// The dialog is not cancelable, so one of the two buttons must be pressed, and
				// each of them leads to message 0.
				new AlertDialog.Builder(LinkWelcomeActivity.this).setCancelable(false).setTitle("提示")
				.setMessage("店友IM已经有新版本了，是否需要更新?").setPositiveButton("是", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						//下载文件
						downloadFile();
					}
				}).setNegativeButton("否", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						handler.sendEmptyMessage(0);
					}
				}).show();
			}
		});
	}
	
	/**
	 * Polls the version response for up to three half-second intervals.
	 */
	private boolean checkUpdate(){
		JsonObjectRequest request=new JsonObjectRequest(Request.Method.GET, "https://api.shop-helper.example/adviser/api/user/checkversion", null, new VersionListener(), new ErrorListener());
		LinkApplication.getInstance().getRequestQueue().add(request);
		// Returns true only on flag 0 and false on flag 1. A flag still at -1 after the third
		// poll, about 1.5 s, is treated as no update.
		for(int i=0;i<3;i++){
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			switch (flag) {
			case 0:
				return true;
			case 1:
				return false;
			}
		}
		return false;
	}
	
	private class VersionListener implements Response.Listener<JSONObject>{

		@Override
		public void onResponse(JSONObject response) {
			Log.i("info", response.toString());
			try {
				String info=JsonParse.checkCode(response);
				// An empty string from checkCode is taken as success.
				if("".equals(info)){
					JSONObject obj=response.getJSONObject("EntityObject");
					int version=obj.getInt("lastVersion");
					// Example: a lastVersion of 12 against a built-in VERSION_CODE of 11 gives
					// flag 0; 11 or lower gives flag 1.
					if(version>GlobalConstants.VersionInfo.VERSION_CODE){
						// The URL is stored before the volatile flag write, so the worker that
						// reads flag 0 also sees this URL.
						downloadUrl=obj.getString("url");
						flag=0;
					}else{
						flag=1;
					}
				}else{
					flag=1;
				}
			} catch (JSONException e) {
				flag=1;
			}
		}
		
	};
	
	/**
	 * Picks the image whose ratio is nearest to width divided by height. Example: 720 x 1280 gives
	 * 0.5625, with distances 0.0375, 0.01 and 0.104, so index 1 wins. On a tie the earlier index
	 * stays, because only a strictly smaller distance replaces it.
	 */
	private int getPicResourceId(){
		int width=dm.widthPixels;
		int height=dm.heightPixels;
		double ratio=(double)width/height;
		int nearest=0;
		double nearestDiff=0;
		for(int i=0;i<widthAndHeight.length;i++){
			double diff=Math.abs(ratio-widthAndHeight[i]);
			if(i==0){
				nearest=i;
				nearestDiff=diff;
			}else{
				if(diff<nearestDiff){
					nearest=i;
					nearestDiff=diff;
				}
			}
		}
		return picResourceId[nearest];
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// The default back handling finishes the activity; the flag keeps a pending message 0 from
		// starting the main screen afterwards.
		isCancel=true;
	}
	
	/**
	 * 获取业态
	 */
	private void requestYetai(){
		JsonObjectRequest request=new JsonObjectRequest(Request.Method.GET, "https://api.shop-helper.example/adviser/api/user/GetRetailFormats", null, new YetaiListener(), new ErrorListener());
		LinkApplication.getInstance().getRequestQueue().add(request);
	}
	
	/**
	 * 获取业态返回
	 */
	private class YetaiListener implements Response.Listener<JSONObject>{

		@Override
		public void onResponse(JSONObject response) {
			Log.i("info", response.toString());
			try {
				String errorcode=JsonParse.checkCode(response);
				if(StringUtils.isEmpty(errorcode)){
					List<Yetai> ys=JsonParse.json2YetaiList(response);
					// A null list leaves the earlier contents untouched; otherwise the shared list
					// is cleared and refilled in place.
					if(ys!=null){
						GlobalConstants.yetais.clear();
						GlobalConstants.yetais.addAll(ys);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
	}

}
