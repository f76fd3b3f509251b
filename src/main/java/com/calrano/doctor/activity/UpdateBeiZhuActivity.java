/*
 * Edits the note shown for a friend. The screen opens with the friend id and current note from the
 * intent, and saving posts the trimmed note with both ids through LoadDataFromServer. A progress
 * dialog covers the request. On code 1 the new note is returned to the caller as a RESULT_OK extra
 * and the screen closes; otherwise a toast is shown.
 */
package com.calrano.doctor.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.calrano.doctor.R;
import com.calrano.doctor.base.LocalUserInfo;
import com.calrano.doctor.util.Constant;
import com.calrano.doctor.util.LoadDataFromServer;

import java.util.HashMap;
import java.util.Map;

/**
 * 修改好友备注
 */
public class UpdateBeiZhuActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_update_beizhu);
		final String fhxid = getIntent().getStringExtra("fhxid");
		final EditText et_beizhu = (EditText) findViewById(R.id.et_beizhu);
		et_beizhu.setText(getIntent().getStringExtra("beizhu"));
		findViewById(R.id.beizhu_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.beizhu_save).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final String beizhu = et_beizhu.getText().toString().trim();
				// An empty or all-whitespace note is ignored without any request or message.
				if (beizhu.equals("")) {
					return;
				}
				Map<String, String> map = new HashMap<String, String>();
				// hxid is the signed-in user's id from local storage, and is an empty string if it
				// was never saved.
				map.put("hxid", LocalUserInfo.getInstance(UpdateBeiZhuActivity.this).getUserInfo("hxid"));
				map.put("fhxid", fhxid);
				map.put("beizhu", beizhu);
				final ProgressDialog dialog = new ProgressDialog(UpdateBeiZhuActivity.this);
				dialog.setMessage("正在更新...");
				dialog.show();
				new LoadDataFromServer(UpdateBeiZhuActivity.this, Constant.URL_Friends_updateBeiZhu, map)
						.getData(new LoadDataFromServer.DataCallBack() {
							@Override
							public void onDataCallBack(JSONObject data) {
								// Dismissed before the reply is inspected, so the dialog closes on
								// every outcome.
								dialog.dismiss();
								try {
									// LoadDataFromServer hands over {"code":-1} when the request
									// or parsing fails, so network errors land in the failure
									// toast.
									if (data.getInteger("code") == 1) {
										Intent it = new Intent();
										it.putExtra("beizhu", beizhu);
										setResult(RESULT_OK, it);
										finish();
									} else {
										Toast.makeText(UpdateBeiZhuActivity.this, "更新失败...", Toast.LENGTH_SHORT).show();
									}
								} catch (JSONException e) {
									Toast.makeText(UpdateBeiZhuActivity.this, "数据解析错误...", Toast.LENGTH_SHORT).show();
								}
							}
						});
			}
		});
	}
}
