/*
 * Creates a medical case for the patient and doctor passed in the intent. A case id is requested
 * from the server on start, and the user writes a description and picks up to nine images. On
 * confirm, each image is uploaded under that id before the case text itself is submitted.
 * Submission depends on caseID having arrived. The uploaded counter tracks how many image requests
 * have answered, so the final submit runs once, after the last one.
 */
package com.calrano.doctor.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.calrano.doctor.R;
import com.calrano.doctor.util.Constant;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

/**
 * 新建病例
 */
public class AddCaseActivity extends Activity {
	private static final int REQUEST_IMAGE = 2;
	private String caseID, docid, uid, content;
	private EditText add_case_content;
	private LinearLayout add_case_imgs;
	private LinearLayout add_case_progressbar;
	private HttpUtils utils = new HttpUtils();
	// 已选择的图片路径
	private ArrayList<String> mSelectPath = new ArrayList<String>();
	/**
	 * Counts image upload replies, success or failure, for the current submit; it is reset to zero
	 * when that submit starts.
	 */
	private int uploaded = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_case);
		docid = getIntent().getStringExtra("docid");
		uid = getIntent().getStringExtra("uid");
		add_case_content = (EditText) findViewById(R.id.add_case_content);
		add_case_imgs = (LinearLayout) findViewById(R.id.add_case_imgs);
		add_case_progressbar = (LinearLayout) findViewById(R.id.add_case_progressbar);
		findViewById(R.id.add_case_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.add_case_addpic).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(AddCaseActivity.this, MultiImageSelectorActivity.class);
				intent.putExtra("show_camera", true);
				intent.putExtra("max_select_count", 9);
				intent.putExtra("select_count_mode", 1);
				// Passing the current selection back lets the picker open with those images
				// already ticked.
				if (mSelectPath.size() > 0) {
					intent.putExtra("default_list", mSelectPath);
				}
				startActivityForResult(intent, REQUEST_IMAGE);
			}
		});
		findViewById(R.id.add_case_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				uploadImage();
			}
		});
		getCaseID();
	}

	private void getCaseID() {
		utils.send(HttpRequest.HttpMethod.POST, Constant.URL_CASE_ID, null, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				// caseID stays null until this reply arrives, and uploadImage refuses to proceed
				// while it is null.
				caseID = JSON.parseObject(responseInfo.result).getString("id");
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				Toast.makeText(AddCaseActivity.this, "获取信息失败！", Toast.LENGTH_LONG).show();
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_IMAGE && resultCode == RESULT_OK) {
			// The picker returns the whole selection, so the list and thumbnails are replaced
			// rather than appended.
			mSelectPath = data.getStringArrayListExtra("select_result");
			add_case_imgs.removeAllViews();
			for (String img : mSelectPath) {
				ImageView imageView = new ImageView(this);
				// Thumbnails are fixed 110 by 110 pixel boxes with a 10 pixel left gap, and
				// Picasso scales each file to the same size.
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(110, 110);
				lp.setMargins(10, 0, 0, 0);
				imageView.setLayoutParams(lp);
				imageView.setScaleType(ImageView.ScaleType.FIT_XY);
				add_case_imgs.addView(imageView);
				Picasso.with(this).load(new File(img)).resize(110, 110).into(imageView);
			}
		}
	}

	/**
	 * 先逐张上传图片，全部上传完成后再提交病例数据。
	 */
	private void uploadImage() {
		content = add_case_content.getText().toString();
		if (content.trim().equals("")) {
			Toast.makeText(this, "描述内容不能为空！", Toast.LENGTH_LONG).show();
			return;
		}
		// A missing case id triggers a new fetch and ends this attempt; the user has to tap
		// confirm again once the id has arrived.
		if (caseID == null) {
			Toast.makeText(this, "获取信息失败！", Toast.LENGTH_LONG).show();
			getCaseID();
			return;
		}
		add_case_progressbar.setVisibility(View.VISIBLE);
		// With no images there is nothing to wait for, so the case is submitted directly.
		if (mSelectPath.size() == 0) {
			submitData();
			return;
		}
		uploaded = 0;
		// All uploads are sent at once and their replies may come back in any order, which is why
		// completion is counted rather than tracked per file.
		for (String filePath : mSelectPath) {
			RequestParams params = new RequestParams();
			params.addQueryStringParameter("id", caseID);
			params.addBodyParameter("caseImg", new File(filePath));
			utils.send(HttpRequest.HttpMethod.POST, Constant.URL_FILE_UPLOAD, params, new RequestCallBack<String>() {
				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					// A failed upload also counts, so the case is still submitted. For example,
					// with three images where the second fails, the counter reaches 3 on the last
					// reply and submitData runs after one error toast.
					if (++uploaded == mSelectPath.size()) {
						submitData();
					}
				}

				@Override
				public void onFailure(HttpException error, String msg) {
					Toast.makeText(AddCaseActivity.this, "上传图片出错！", Toast.LENGTH_LONG).show();
					if (++uploaded == mSelectPath.size()) {
						submitData();
					}
				}
			});
		}
	}

	/**
	 * 提交病例数据
	 */
	private void submitData() {
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("id", caseID);
		params.addQueryStringParameter("docid", docid);
		params.addQueryStringParameter("uid", uid);
		try {
			// The description is URL-encoded as UTF-8 before it is added as a query parameter.
			// Java always supports UTF-8, so the catch below does not fire.
			params.addQueryStringParameter("caseContent", URLEncoder.encode(content, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		utils.send(HttpRequest.HttpMethod.POST, Constant.URL_NEW_CASE, params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				add_case_progressbar.setVisibility(View.GONE);
				// The code is read as a string, so both 1 and "1" in the JSON count as success.
				if ("1".equals(JSON.parseObject(responseInfo.result).getString("code"))) {
					Toast.makeText(AddCaseActivity.this, "添加成功！", Toast.LENGTH_LONG).show();
					// RESULT_OK lets the calling screen know a case was added.
					setResult(RESULT_OK);
					finish();
				} else {
					Toast.makeText(AddCaseActivity.this, "添加病例失败！", Toast.LENGTH_LONG).show();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				add_case_progressbar.setVisibility(View.GONE);
				Toast.makeText(AddCaseActivity.this, "添加病例失败！", Toast.LENGTH_LONG).show();
			}
		});
	}
}
