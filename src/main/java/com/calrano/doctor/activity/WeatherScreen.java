/*
 * Shows the weather for the user's saved city by loading a web search for the city name plus the
 * word for weather, in a WebView with JavaScript enabled.
 */
package com.calrano.doctor.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.calrano.doctor.R;
import com.calrano.doctor.base.LocalUserInfo;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 所在城市的天气
 */
public class WeatherScreen extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_weather);
		findViewById(R.id.weather_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		WebView webview = (WebView) findViewById(R.id.weather_webview);
		webview.getSettings().setJavaScriptEnabled(true);
		webview.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});
		String city = LocalUserInfo.getInstance(this).getUserInfo("city");
		try {
			// The query is UTF-8 percent-encoded; an unset city is an empty string, which leaves
			// only the weather word.
			webview.loadUrl("https://m.baidu.com/s?word=" + URLEncoder.encode(city + "天气", "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
}
