/*
 * Hosts a web page inside the app, with its URL, title, back label and right-hand label read from
 * intent extras. onCreate binds the views and installs the listeners and the MyWebViewClient
 * before the first load. homePageUrl is then shared by the back key and the back row, which both
 * close the screen or step back through the WebView history. The client keeps link navigation
 * inside the view and shows the view when a page finishes. It also shows the error panel when the
 * main page fails, which the retry button then hides while the page reloads.
 */
package com.ralrorix.livestream.client.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.ralrorix.livestream.client.R;
import com.ralrorix.livestream.client.common.BaseActivity;
import com.ralrorix.livestream.client.common.CommonAPI;
import com.ralrorix.livestream.client.common.GlobalInfo;
import com.ralrorix.livestream.client.component.CommonWebView;

@SuppressLint("ValidFragment")
public class WebActivity extends BaseActivity {

	/**
	 * Prefix for the lifecycle log lines.
	 */
	private String TAG = WebActivity.class.getSimpleName();

	@InjectView(R.id.ll_back)
	public LinearLayout llBack;
	@InjectView(R.id.tv_back)
	public TextView tvBack;
	@InjectView(R.id.title)
	protected TextView titleTV;
	@InjectView(R.id.btn_retry)
	protected TextView btnRetry;
	@InjectView(R.id.ll_web_error)
	protected LinearLayout llWebError;
	@InjectView(R.id.webview)
	protected CommonWebView mWebView;
	@InjectView(R.id.tv_right)
	protected TextView tvRight;

	/**
	 * These defaults are overwritten whenever there is an intent, so each field may become null.
	 * Only homePageUrl and homePageRight have null handling below.
	 */
	private String homePageUrl = "";
	private String homePageTitle = "";
	private String homePageBackTo = "";
	private String homePageRight = "";
	
	/**
	 * Loaded when the intent carries no webUrl extra.
	 */
	public static final String DEFAULT_URL = "http://livestream.example/";

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CommonAPI.PrintLog(TAG, " onCreateView");
		setContentView(R.layout.ui_webview);
		ButterKnife.inject(this);
		Intent intent = getIntent();
		if (intent != null) {
			this.homePageUrl = intent.getStringExtra("webUrl");
			this.homePageTitle = intent.getStringExtra("pageTitle");
			this.homePageBackTo = intent.getStringExtra("backTo");
			this.homePageRight = intent.getStringExtra("pageRight");
		}
		

		// Installs MyWebViewClient, so it must come before the first loadUrl for that page to go
		// through the client.
		setListener();
		
		// Only a missing extra falls back to DEFAULT_URL. An empty string is kept and loaded as
		// given.
		if(this.homePageUrl == null){
			this.homePageUrl = DEFAULT_URL;
		}
		CommonAPI.PrintLog("homePageUrl=" + homePageUrl);
		mWebView.loadUrl(homePageUrl);
		titleTV.setText(homePageTitle);
		tvBack.setText(homePageBackTo);
		
		// Any non-null extra, even an empty one, shows tvRight.
		if (this.homePageRight != null) {
			tvRight.setVisibility(View.VISIBLE);
			tvRight.setText(homePageRight);
		}else{
			tvRight.setVisibility(View.GONE);
		}
		
	}


	/**
	 * Back key: close on the home page or with no history left, otherwise step back in web history.
	 * Nothing happens while the WebView has no URL.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is handled here and never passed to super, so exit stays false for it.
		// Other keys return whatever super decides.
		boolean exit = false;
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {
			CommonAPI.PrintLog("mWebView.getUrl()=" + mWebView.getUrl());
			CommonAPI.PrintLog("homePageUrl=" + homePageUrl);

			if(mWebView.getUrl()!=null){
				// Exact string match, or no history left: a redirected home page (or one differing by
				// a trailing slash) never matches, yet back still closes once there is nothing to go
				// back to.
				if (mWebView.getUrl().compareTo(homePageUrl) == 0 || !mWebView.canGoBack()) {
					finish();
				} else {
					mWebView.goBack();
				}
				// The keyboard is hidden whether the screen closes or goes back a page.
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}
		} else {
			exit = super.onKeyDown(keyCode, event);
		}
		return exit;
	}

	@Override
	protected void setListener() {
		llBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 判断是否是WebView是否是首页
				if(mWebView.getUrl()!=null){
					// Same rule as the back key in onKeyDown, so a change to one should be made to
					// the other.
					if (mWebView.getUrl().compareTo(homePageUrl) == 0 || !mWebView.canGoBack()) {
						finish();
					} else {
						mWebView.goBack();
					}
	
					InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				}

			}
		});

		// The view is hidden until onPageFinished shows it again. Clearing history means that
		// after the reload there is nothing to go back to, so back closes the screen.
		btnRetry.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mWebView.setVisibility(View.GONE);
				mWebView.clearHistory();
				mWebView.reload();
				llWebError.setVisibility(View.GONE);
			}
		});
		
		tvRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Compares the visible label with the feedback string, so only a screen opened
				// with that label loads the feedback URL. Any other label does nothing.
				if (tvRight.getText().toString().equals(getString(R.string.feedback))) {
					mWebView.loadUrl(GlobalInfo.URL_FEED_BACK);
				}
			}
		});
		mWebView.setWebViewClient(new MyWebViewClient());
	}

	/**
	 * Empty because onCreate does the binding and setup itself.
	 */
	@Override
	protected void initView() {

	}

	@Override
	public void onResume() {
		CommonAPI.PrintLog(TAG, " onResume");
		super.onResume();
	}

	@Override
	public void onPause() {
		CommonAPI.PrintLog(TAG, " onPause");
		super.onPause();
	}

	@Override
	public void onDestroy() {
		CommonAPI.PrintLog(TAG, " onDestroy");
		super.onDestroy();
	}

	/**
	 * Inner, non-static class, so it can reach the activity's mWebView and llWebError.
	 */
	public class MyWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {

			// Loading the URL here and returning true keeps every clicked link inside this
			// WebView, adding history entries for the back handlers to step through.
			view.loadUrl(url);
			return true;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {

			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onPageFinished(WebView view, String url) {

			super.onPageFinished(view, url);
			// Undoes the hiding done by the retry button once the page has loaded.
			mWebView.setVisibility(View.VISIBLE);
			CommonAPI.PrintLog("Url=" + url);
		}

		@Override
		public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
			super.onReceivedError(view, request, error);
			// This overload is called only on API 23 and later, and also for failed subresources;
			// only a failed main page shows the error panel.
			if (request.isForMainFrame()) {
				llWebError.setVisibility(View.VISIBLE);
			}
		}

	}
}
