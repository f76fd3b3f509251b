/*
 * Collects a rating and a written evaluation and posts them to the server. onCreate reads three
 * ids from the launching intent, initView wires the back and confirm images to onClick, and
 * confirm runs submitData, which validates the text, builds query parameters and sends them
 * asynchronously. When the response code is "1", the screen returns RESULT_OK to its caller and
 * closes; any other outcome shows a toast and keeps the screen open.
 */
package com.calrano.doctor.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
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

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class AddPingJiaActivity extends Activity implements View.OnClickListener {
	private EditText pingjia_content;
	private RadioGroup mChoiceMode;// 评价功能控件
	private LinearLayout add_pingjia_progressbar;
	private ImageView pingjia_add_ok;// 确定按钮
	private ImageView add_pingjia_back;// 返回按钮
	private HttpUtils httpUtils;

	private String docid;// 用户ID
	private String ptid;// 病人ID
	private String type;// 评价类型
	private String content;// 评价内容
	private String uname;// 用户名

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_pingjia);
		docid = getIntent().getStringExtra("docid");
		// The "uid" extra is stored as ptid and later sent as cid, while docid is sent as uid.
		ptid = getIntent().getStringExtra("uid");
		uname = getIntent().getStringExtra("uname");
		initView();
	}

	private void initView() {
		pingjia_content = (EditText) findViewById(R.id.pingjia_content);
		mChoiceMode = (RadioGroup) findViewById(R.id.choice_mode);
		add_pingjia_progressbar = (LinearLayout) findViewById(R.id.pingjia_add_progressbar);
		pingjia_add_ok = (ImageView) findViewById(R.id.pingjia_add_ok);
		add_pingjia_back = (ImageView) findViewById(R.id.add_pingjia_back);
		// A single HttpUtils instance is created here and reused for every submit.
		httpUtils = new HttpUtils();
		pingjia_add_ok.setOnClickListener(this);
		add_pingjia_back.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.add_pingjia_back:
			AddPingJiaActivity.this.finish();
			break;
		case R.id.pingjia_add_ok:
			submitData();
			break;
		default:
			break;
		}
	}

	private void submitData() {
		// Any checked button other than pingjia_good, including none at all, gives type "0".
		if (mChoiceMode.getCheckedRadioButtonId() == R.id.pingjia_good) {
			type = "1";
		} else {
			type = "0";
		}
		content = pingjia_content.getText().toString();
		if (content == null || content.trim().equals("")) {
			Toast.makeText(this, "评价内容不能为空！", Toast.LENGTH_LONG).show();
		} else if (content.length() < 10) {
			Toast.makeText(this, "评价内容不能少于10个字！", Toast.LENGTH_LONG).show();
		} else {
			RequestParams params = new RequestParams();
			params.addQueryStringParameter("uid", docid);
			params.addQueryStringParameter("cid", ptid);
			params.addQueryStringParameter("pjType", type);
			try {
				// Both values are URL-encoded as UTF-8; if encoding throws, these two parameters
				// are skipped but the request is still sent.
				params.addQueryStringParameter("cname",
						URLEncoder.encode(uname, "UTF-8"));
				params.addQueryStringParameter("pjContent",
						URLEncoder.encode(content, "UTF-8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			httpUtils.send(HttpRequest.HttpMethod.POST, "http://203.0.113.10:8080/dhServer/addNewPj.do",
					params, new RequestCallBack<String>() {
						@Override
						public void onStart() {
							// The progress panel shown here is hidden again on every success or
							// failure path below.
							add_pingjia_progressbar
									.setVisibility(View.VISIBLE);
						}

						@Override
						public void onLoading(long total, long current,
								boolean isUploading) {
						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							// The body is parsed as a JSON object, and "code" is read and compared
							// as a string.
							JSONObject jo = JSON.parseObject(responseInfo.result);
							String codeString = jo.getString("code");
							if (codeString != null
									&& "1".equals(codeString)) {
							    Intent in=new Intent();
								in.putExtra("result", "res");
								// The result is set before finish() so the opener receives
								// RESULT_OK with extra "result" = "res".
								setResult(RESULT_OK, in);
								add_pingjia_progressbar.setVisibility(View.GONE);
								Toast.makeText(AddPingJiaActivity.this, "添加成功！",
										Toast.LENGTH_LONG).show();
								AddPingJiaActivity.this.finish();
							} else {
								// The server's errorMsg is shown as-is, and the screen stays open
								// so the user can resubmit.
								String errorMsg = jo.getString("errorMsg");
								Toast.makeText(AddPingJiaActivity.this,
										errorMsg, Toast.LENGTH_LONG).show();
							}

							add_pingjia_progressbar.setVisibility(View.GONE);
						}

						@Override
						public void onFailure(HttpException error, String msg) {
							// Network or HTTP errors show a generic toast, and the entered text is
							// kept.
							Toast.makeText(AddPingJiaActivity.this, "添加失败！",
									Toast.LENGTH_LONG).show();
							add_pingjia_progressbar.setVisibility(View.GONE);
						}
					});
		}
	}

}
