/*
 * Lets the signed-in user submit a feedback message to the server. The user's nickname is read
 * once from LocalUserInfo when the screen is created. The confirm button checks that the text is
 * not empty, URL-encodes the name and text, and sends them with an xUtils POST request. The
 * request callbacks show and hide a progress bar. On a reply code of "1", the screen returns
 * RESULT_OK to its caller and closes; any other code shows the server's error message.
 */
package com.calrano.doctor.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.calrano.doctor.R;
import com.calrano.doctor.base.LocalUserInfo;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 用户留言
 * 
 */
public class LiuYanActivity extends Activity implements View.OnClickListener {
	private EditText v_content;
	private LinearLayout v_progressbar;
	private ImageView v_back, v_ok;
	private HttpUtils httpUtils;
	private InputMethodManager imm;
	/**
	 * uname is filled once in onCreate. content is overwritten on every confirm tap before the
	 * request is built.
	 */
	private String uname, content;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_liuyan);
		v_content = (EditText) findViewById(R.id.liuyan_content);
		v_progressbar = (LinearLayout) findViewById(R.id.liuyan_progressbar);
		v_back = (ImageView) findViewById(R.id.liuyan_back);
		v_ok = (ImageView) findViewById(R.id.liuyan_ok);
		v_back.setOnClickListener(this);
		v_ok.setOnClickListener(this);
		httpUtils = new HttpUtils();
		imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		uname = LocalUserInfo.getInstance(this).getUserInfo("nick");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 返回当前界面
		case R.id.liuyan_back:
			finish();
			break;
		// 提交留言内容
		case R.id.liuyan_ok:
			// An empty message is rejected locally with a toast, and no request is sent.
			content = v_content.getText().toString();
			if (content != null && !"".equals(content)) {
				RequestParams params = new RequestParams();
				// Both values are URL-encoded as UTF-8 before being added as query parameters. If
				// encoding throws, the exception is only logged, and the request still goes out
				// with whatever parameters were already added.
				try {
					params.addQueryStringParameter("name",
							URLEncoder.encode(uname, "UTF-8"));
					params.addQueryStringParameter("content",
							URLEncoder.encode(content, "UTF-8"));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				httpUtils.send(HttpRequest.HttpMethod.POST,
						"http://203.0.113.10:8080/dhServer/addLy.do", params,
						new RequestCallBack<String>() {

							@Override
							public void onStart() {
								// Runs as the request starts: it shows the progress overlay and
								// toggles the soft keyboard so the overlay is not covered.
								v_progressbar.setVisibility(View.VISIBLE);
								imm.toggleSoftInput(0,
										InputMethodManager.HIDE_NOT_ALWAYS);
							}

							@Override
							public void onLoading(long total, long current,
									boolean isUploading) {
							}

							@Override
							public void onSuccess(
									ResponseInfo<String> responseInfo) {
								// The response body is parsed as a JSON object, and its "code"
								// field is compared as a string.
								JSONObject jo = JSON.parseObject(responseInfo.result);
								String codeString = jo.getString("code");
								if (codeString != null && "1".equals(codeString)) {
									// 通知主界面刷新
									Intent in = new Intent();
									in.putExtra("result", "res");
									// The "result" extra and RESULT_OK tell the calling screen
									// that a message was added, so it can refresh.
									setResult(RESULT_OK, in);
									v_progressbar.setVisibility(View.GONE);
									Toast.makeText(LiuYanActivity.this,
											"感谢您的反馈，留言我们已收到！",
											Toast.LENGTH_SHORT).show();
									finish();
								}else{
									// On any other code, the server's "errorMsg" text is shown.
									// The screen stays open so the user can edit and resend.
									String errorMsg = jo.getString("errorMsg");
									Toast.makeText(LiuYanActivity.this, errorMsg, Toast.LENGTH_LONG).show();
								}
								v_progressbar.setVisibility(View.GONE);
							}

							@Override
							public void onFailure(HttpException error,
									String msg) {
								// On a network or HTTP failure, the user sees a toast and the
								// progress overlay is hidden, but the typed text is kept.
								Toast.makeText(LiuYanActivity.this,
										"留言内容提交不成功！", Toast.LENGTH_LONG)
										.show();
								v_progressbar.setVisibility(View.GONE);
							}

						});
			} else {
				Toast.makeText(this, "内容不能为空！",
						Toast.LENGTH_SHORT).show();
			}
			break;
		}

	}
}
