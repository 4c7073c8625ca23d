/*
 * In-app browser. It reads the "url" extra and loads it, or finishes at once when it is empty. The
 * WebView gets JavaScript, cache-first loading and zoom; page titles fill the title bar and link
 * clicks load inside the same view. WebView pause and resume follow the activity's, and the back
 * key clears the page and closes the screen rather than walking web history.
 */
package com.beldevo.helpdesk.activity;

import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.beldevo.helpdesk.LinkApplication;
import com.beldevo.helpdesk.utils.StringUtils;
import com.beldevo.im.R;

import java.io.File;

/**
 * 内置浏览器
 * 
 */
public class LinkBrowserActivity extends BaseActivity {
	private WebView content;
	private TextView title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_browser_layout);

		initView();
		initWebView();

		String url = getIntent().getStringExtra("url");
		// checkUrl only tests for non-empty, so both checks reject the same input.
		if (!StringUtils.isEmpty(url) && checkUrl(url)) {
			content.loadUrl(url);
		} else {
			finish();
		}
	}

	private void initView() {
		content = (WebView) findViewById(R.id.content);
		title = (TextView) findViewById(R.id.title);
	}

	private void initWebView() {
		WebSettings webSettings = content.getSettings();
		// 启动应用缓存
		webSettings.setAppCacheEnabled(true);
		// 启用JavaScript
		webSettings.setJavaScriptEnabled(true);
		// 设置缓存模式
		webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		// 支持ZOOM
		webSettings.setSupportZoom(true);
		// With LOAD_CACHE_ELSE_NETWORK set above, a cached copy is shown even when stale.
		webSettings.setBuiltInZoomControls(true);
		webSettings.setUseWideViewPort(true);
		// 支持内容缩放
		webSettings.setLoadWithOverviewMode(true);

		content.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onReceivedTitle(WebView view, String tempTitle) {
				super.onReceivedTitle(view, tempTitle);
				title.setText(tempTitle);
			}
		});

		content.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String urlStr) {
				// Returning true stops the WebView's own navigation; the URL is loaded here only
				// when checkUrl passes, otherwise the click is dropped.
				if (checkUrl(urlStr)) {
					content.loadUrl(urlStr);
				}
				return true;
			}
		});
	}

	@Override
	public File getCacheDir() {
		// WebView cache files go under the application's cache directory.
		return ((LinkApplication) getApplication()).getCacheDir();
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);

		// Before Honeycomb, WebView.onResume isn't callable directly, so it is looked up by
		// reflection and failures are only logged.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			content.onResume();
		} else {
			try {
				WebView.class.getMethod("onResume").invoke(content, (Object[]) null);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			content.onPause();
		} else {
			try {
				WebView.class.getMethod("onPause").invoke(content, (Object[]) null);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		content.stopLoading();
	}

	@Override
	public void back(View v) {
		if (content != null) {
			// Blanks the page before finishing.
			content.loadData("", "text/html; charset=UTF-8", null);
		}
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isKeyBacked = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The back key always closes the screen; web history is never walked. back ignores its
			// View, so null is fine.
			back(null);
			isKeyBacked = true;
		} else {
			isKeyBacked = super.onKeyDown(keyCode, event);
		}
		return isKeyBacked;
	}

	private boolean checkUrl(String url) {
		return !StringUtils.isEmpty(url);
	}

}
