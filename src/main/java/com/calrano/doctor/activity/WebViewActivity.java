/*
 * Opens the URL from the "url" extra in a full-screen WebView with JavaScript and zoom enabled,
 * showing a progress dialog until a page finishes. Links load inside the same view, and the back
 * key walks the page history before leaving. When a page asks for full-screen video,
 * xWebChromeClient hides the WebView, adds the video view to the videoview frame in landscape, and
 * reverses this in portrait when it ends. xCustomView holds the active full-screen view, or null
 * when there is none.
 */
package com.calrano.doctor.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.calrano.doctor.R;

public class WebViewActivity extends Activity {

	private WebView webview;
	private ProgressDialog progressBar;
	private xWebChromeClient xwebchromeclient;
	private View xCustomView;
	private WebChromeClient.CustomViewCallback xCustomViewCallback;
	private FrameLayout videoview;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN); 
		setContentView(R.layout.webview);
		String url = getIntent().getStringExtra("url");
		webview = (WebView)findViewById(R.id.url_webview);
		webview.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		videoview=(FrameLayout)findViewById(R.id.video_view);
		WebSettings webSettings = webview.getSettings(); 
		webSettings.setJavaScriptEnabled(true);// 可用JS
		// File access is on for the view itself, but pages loaded from file URLs may not read
		// other files or other origins.
		webSettings.setAllowFileAccess(true);
		webSettings.setAllowFileAccessFromFileURLs(false);
		webSettings.setAllowUniversalAccessFromFileURLs(false);
		webSettings.setBuiltInZoomControls(true);// 设置显示缩放按钮
		// Shown before loading starts; webViewClient.onPageFinished dismisses it.
		progressBar = ProgressDialog.show(WebViewActivity.this, null, "数据加载中...");
		webview.loadUrl(url);
		xwebchromeclient = new xWebChromeClient();
		webview.setWebChromeClient(xwebchromeclient);
		webview.setWebViewClient(new webViewClient());
	}
	@Override
	  public boolean onKeyDown(int keyCode, KeyEvent event) {  
	    // While the WebView has history, back goes to the previous page; otherwise the default
	    // handling closes the activity.
	    if (keyCode == KeyEvent.KEYCODE_BACK && webview.canGoBack()) {  
	    	webview.goBack();  
	        return true;  
	    }  
	    return super.onKeyDown(keyCode, event);  
	}
	

	
	/**
	 * Web视图
	 */
	private class webViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			 // Loading the URL here and returning true keeps every navigation inside this WebView.
			 view.loadUrl(url);
			return true;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			// onPageFinished can fire for each page and redirect, so the dialog is dismissed only
			// while it is still showing.
			if (progressBar.isShowing()) {
				progressBar.dismiss();
			}
		}
	}
	
	
	@Override
	public void onPause() {
		super.onPause();
		// Forwarding the lifecycle lets the WebView pause and resume its own processing along with
		// the activity.
		webview.onPause();

	}
	
	@Override
	public void onResume() {
		super.onResume();
		webview.onResume();
	}
	
	public class xWebChromeClient extends WebChromeClient {
		private View xprogressvideo;
		// 播放网络视频时全屏会被调用的方法
		public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {
			 WebViewActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			 webview.setVisibility(View.GONE);
			// 如果已有全屏视图，直接结束这次全屏请求
			if (xCustomView != null) {
				callback.onCustomViewHidden();
				return;
			}
			videoview.addView(view);
			xCustomView = view;
			xCustomViewCallback = callback;
			videoview.setVisibility(View.VISIBLE);

		}

		   
		@Override
		public void onHideCustomView() {
						
			// With no active full-screen view there is nothing to undo.
			if (xCustomView == null) {
				return;
			} else {
				
				 WebViewActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                 xCustomView.setVisibility(View.GONE);
                 videoview.removeView(xCustomView);
                 xCustomView = null;
                 videoview.setVisibility(View.GONE);
                 // The stored callback tells the WebView its full-screen view is gone, and then
                 // the WebView is shown again.
                 xCustomViewCallback.onCustomViewHidden();
                 webview.setVisibility(View.VISIBLE);
			}
		}
	}

	

}
