/*
 * Lets the user edit their signature: the field is prefilled from LocalUserInfo, and tapping save
 * posts the trimmed text with the user's hxid through LoadDataFromServer. Only when the reply's
 * code is 1 is the new value stored locally and returned to the caller as a "sign" extra with
 * RESULT_OK; any other code or a parse error shows a toast and keeps the screen open. The progress
 * dialog is shown before the request and dismissed first thing in the callback.
 */
package com.calrano.doctor.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.calrano.doctor.R;
import com.calrano.doctor.base.LocalUserInfo;
import com.calrano.doctor.util.LoadDataFromServer;

import java.util.HashMap;
import java.util.Map;

public class UpdateSignActivity extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_update_sign);

		final String sign = LocalUserInfo.getInstance(this).getUserInfo("sign");
		final EditText et_sign = (EditText) findViewById(R.id.et_sign);

		et_sign.setText(sign);

		TextView tv_save = (TextView) findViewById(R.id.tv_save);
		tv_save.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				final String newSign = et_sign.getText().toString().trim();
				// Nothing is sent unless the trimmed text differs from the stored sign and is
				// neither empty nor "0"; for example, typing " hi " when the stored sign is "hi"
				// sends nothing.
				if (!sign.equals(newSign) && !newSign.equals("") && !newSign.equals("0")) {
					updateInServer(newSign);
				}

			}
		});

	}

	private void updateInServer(final String newSign) {
		// These two entries are the whole request body: the new text and the hxid that identifies
		// whose sign to change.
		Map<String, String> map = new HashMap<String, String>();
		String hxid = LocalUserInfo.getInstance(this).getUserInfo("hxid");
		map.put("sign",newSign);
		map.put("hxid",hxid);
		
		final ProgressDialog dialog=new ProgressDialog(this);
		dialog.setMessage("正在更新...");
		dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		dialog.show();
		LoadDataFromServer task = new LoadDataFromServer(this,
				"http://203.0.113.10:8080/dhServer/updateSign.do", map);
		task.getData(new LoadDataFromServer.DataCallBack() {

			@SuppressLint("ShowToast") 
			@Override
			public void onDataCallBack(JSONObject data) {
				dialog.dismiss();
				try {
					if (data.getInteger("code") == 1) {
						// The local copy is written only after the server confirms, so a failed
						// update leaves the old sign in place.
						LocalUserInfo.getInstance(UpdateSignActivity.this).setUserInfo("sign", newSign);
						Intent it = new Intent();
						it.putExtra("sign", newSign);
						setResult(Activity.RESULT_OK, it);
						UpdateSignActivity.this.finish();
					} else {
						Toast.makeText(UpdateSignActivity.this, "更新失败...", Toast.LENGTH_SHORT).show();
					}

				} catch (JSONException e) {
					Toast.makeText(UpdateSignActivity.this, "数据解析错误...", Toast.LENGTH_SHORT).show();
					e.printStackTrace();
				}

			}
		});
	}

	/**
	 * Finishing here sets no result, so unless a save succeeded the caller receives the default
	 * RESULT_CANCELED.
	 */
	public void back(View view) {
		finish();
	}
}
