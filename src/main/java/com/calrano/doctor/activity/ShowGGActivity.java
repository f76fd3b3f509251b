/*
 * Shows one announcement: on create it posts the id passed in the launching intent, then fills the
 * title view and renders the content from the "gg" object of the JSON reply. The progress layout
 * is hidden on both success and failure. A toast reports a missing announcement or a failed
 * request, and the back button just finishes the screen.
 */
package com.calrano.doctor.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.calrano.doctor.R;
import com.calrano.doctor.util.Constant;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

/**
 * 公告详情
 */
public class ShowGGActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_show_gg);
		final TextView gg_title = (TextView) findViewById(R.id.gg_title);
		final TextView gg_content = (TextView) findViewById(R.id.gg_content);
		final LinearLayout gg_progressbar = (LinearLayout) findViewById(R.id.gg_progressbar);
		findViewById(R.id.gg_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		RequestParams rp = new RequestParams();
		// The id travels as a query-string parameter even though the request method is POST.
		rp.addQueryStringParameter("id", getIntent().getStringExtra("id"));
		new HttpUtils().send(HttpRequest.HttpMethod.POST, Constant.URL_GET_GG_CONTENT, rp,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						gg_progressbar.setVisibility(View.GONE);
						// A reply without a "gg" object yields null here and takes the not-found
						// branch before any view is touched.
						JSONObject gg = JSON.parseObject(responseInfo.result).getJSONObject("gg");
						if (gg == null) {
							Toast.makeText(ShowGGActivity.this, "公告不存在！", Toast.LENGTH_LONG).show();
							return;
						}
						gg_title.setText(gg.getString("title"));
						// Html.fromHtml turns the markup into styled text; a null content is
						// replaced by an empty string first.
						gg_content.setText(Html.fromHtml(gg.getString("content") == null ? "" : gg.getString("content")));
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						gg_progressbar.setVisibility(View.GONE);
						Toast.makeText(ShowGGActivity.this, "获取公告失败！", Toast.LENGTH_LONG).show();
					}
				});
	}
}
