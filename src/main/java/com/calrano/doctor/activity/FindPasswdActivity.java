/*
 * Sends a typed account id and email to the server so that a forgotten password can be recovered,
 * and reports the server's verdict in a toast. The two text watchers keep the submit button
 * enabled only while both fields hold text. A click shows a spinner dialog and starts a
 * LoadDataFromServer request. The data callback reads an integer "code" from the reply, dismisses
 * the dialog on every path, and closes the screen only when the code is 1.
 */
package com.calrano.doctor.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.calrano.doctor.R;
import com.calrano.doctor.util.LoadDataFromServer;

import java.util.HashMap;
import java.util.Map;

public class FindPasswdActivity extends Activity {
	/**
	 * Shared by the click handler, which shows it, and the data callback, which dismisses it in
	 * each branch.
	 */
	ProgressDialog dialog;
	private EditText et_hxid, et_usermail;
	private Button btn_findpass;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_findpass);

		dialog = new ProgressDialog(this);

		et_hxid = (EditText) findViewById(R.id.et_hxid);
		et_usermail = (EditText) findViewById(R.id.et_usermail);
		// Each field gets its own watcher, but every watcher reads both fields, so typing in
		// either one re-evaluates the button state.
		et_hxid.addTextChangedListener(new UTextChange());
		et_usermail.addTextChangedListener(new UTextChange());

		btn_findpass = (Button) findViewById(R.id.btn_findpass);
		// 点击按钮后进行服务器端交互
		btn_findpass.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 显示进度
				dialog.setMessage("正在进行服务器验证...");
				dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				dialog.show();

				// Both values are trimmed before sending, so input made only of spaces goes out as
				// an empty string.
				String hxid = et_hxid.getText().toString().trim();
				String email = et_usermail.getText().toString().trim();
				// 第一步：将用户输入的数据传递给服务器，进行验证
				Map<String, String> map = new HashMap<String, String>();
				map.put("hxid", hxid);
				map.put("email", email);
				LoadDataFromServer task = new LoadDataFromServer(
						FindPasswdActivity.this,
						"http://203.0.113.10:8080/dhServer/findPasswd.do", map);
				task.getData(new LoadDataFromServer.DataCallBack() {
					@Override
					public void onDataCallBack(JSONObject data) {
						// 得到服务器返回的代码 1：成功 ,2,账号或邮箱错误
						int code;
						try {
							code = data.getInteger("code");

							// Code 1 shows a success toast and finishes the activity. Code 2
							// reports a wrong account or email. Any other integer gets a generic
							// refusal message, and the screen stays open for another try.
							if (code == 1) {
								dialog.dismiss();
								Toast.makeText(FindPasswdActivity.this,
										"找回成功,请查看邮箱获取密码！", Toast.LENGTH_SHORT)
										.show();
								finish();
							} else if (code == 2) {
								dialog.dismiss();
								Toast.makeText(FindPasswdActivity.this,
										"账号或邮箱错误...", Toast.LENGTH_SHORT)
										.show();
							} else {
								dialog.dismiss();
								Toast.makeText(FindPasswdActivity.this,
										"服务端验证不通过...", Toast.LENGTH_SHORT)
										.show();
							}

						} catch (JSONException e) {
							// If the reply cannot be read as expected, the dialog is still
							// dismissed so the spinner does not stay on screen.
							dialog.dismiss();
							Toast.makeText(FindPasswdActivity.this,
									"数据解析错误...", Toast.LENGTH_SHORT).show();
							e.printStackTrace();
						}
					}
				});
			}
		});

	}

	// 返回键
	public void back(View view) {
		finish();
	}

	// 监听文本框变化的类
	class UTextChange implements TextWatcher {
		@Override
		public void beforeTextChanged(CharSequence charSequence, int start,
				int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence cs, int start, int before,
				int count) {
			// 账号与邮箱都不为空时，找回按钮生效
			boolean hasHxid = et_hxid.getText().length() > 0;
			boolean hasEmail = et_usermail.getText().length() > 0;
			// The button is enabled only when both lengths are above zero. For example, "abc" with
			// an empty email gives hasEmail false, so the button is disabled and its text takes
			// the fixed ARGB colour.
			if (hasHxid & hasEmail) {
				btn_findpass.setTextColor(Color.WHITE);
				btn_findpass.setEnabled(true);
			} else {
				btn_findpass.setTextColor(0xFFD0EFC6);
				btn_findpass.setEnabled(false);
			}
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	}

}
