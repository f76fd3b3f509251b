/*
 * Edits the user's province, city and district. The fields start from LocalUserInfo, and saving
 * sends the trimmed values with the user's hxid to the update endpoint. The new values are written
 * back to LocalUserInfo only after the server replies with code 1, so a failed update leaves the
 * stored region unchanged.
 */
package com.calrano.doctor.activity;

import android.app.Activity;
import android.app.ProgressDialog;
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
 * 修改所在地区（省、市、区）
 */
public class ChangePCActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_pc);
		final LocalUserInfo userInfo = LocalUserInfo.getInstance(this);
		final EditText et_province = (EditText) findViewById(R.id.et_province);
		final EditText et_city = (EditText) findViewById(R.id.et_city);
		final EditText et_district = (EditText) findViewById(R.id.et_district);
		et_province.setText(userInfo.getUserInfo("province"));
		et_city.setText(userInfo.getUserInfo("city"));
		et_district.setText(userInfo.getUserInfo("district"));
		findViewById(R.id.changepc_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.changepc_save).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Values are trimmed and held final, so the callback stores exactly what was sent.
				final String province = et_province.getText().toString().trim();
				final String city = et_city.getText().toString().trim();
				final String district = et_district.getText().toString().trim();
				Map<String, String> map = new HashMap<String, String>();
				map.put("province", province);
				map.put("city", city);
				map.put("district", district);
				map.put("hxid", userInfo.getUserInfo("hxid"));
				final ProgressDialog dialog = new ProgressDialog(ChangePCActivity.this);
				dialog.setMessage("正在更新...");
				dialog.show();
				new LoadDataFromServer(ChangePCActivity.this, Constant.URL_UPDATE_PC, map)
						.getData(new LoadDataFromServer.DataCallBack() {
							@Override
							public void onDataCallBack(JSONObject data) {
								dialog.dismiss();
								try {
									// Any code other than 1 keeps the screen open with the typed
									// text, so the user can retry.
									if (data.getInteger("code") == 1) {
										userInfo.setUserInfo("province", province);
										userInfo.setUserInfo("city", city);
										userInfo.setUserInfo("district", district);
										// RESULT_OK tells the caller the region changed and can be
										// re-read from LocalUserInfo.
										setResult(RESULT_OK);
										finish();
									} else {
										Toast.makeText(ChangePCActivity.this, "更新失败...", Toast.LENGTH_SHORT).show();
									}
								} catch (JSONException e) {
									Toast.makeText(ChangePCActivity.this, "数据解析错误...", Toast.LENGTH_SHORT).show();
								}
							}
						});
			}
		});
	}
}
