/*
 * Looks up a user by account through the search endpoint and opens AddFriendsOneActivity with the
 * returned profile copied into intent extras. The reply code decides the outcome: 1 means found, 2
 * means no such user, and anything else shows a busy-server message.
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
import com.calrano.doctor.util.Constant;
import com.calrano.doctor.util.LoadDataFromServer;

import java.util.HashMap;
import java.util.Map;

/**
 * 按账号查找好友
 */
public class AddFriendsTwoActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_friends_two);
		final EditText et_account = (EditText) findViewById(R.id.et_account);
		findViewById(R.id.add_friends_two_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.btn_search_user).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String account = et_account.getText().toString().trim();
				// A blank or spaces-only account sends no request and shows nothing.
				if (account.equals("")) {
					return;
				}
				// A new dialog is made for each search and is dismissed first in the callback,
				// whatever the reply.
				final ProgressDialog dialog = new ProgressDialog(AddFriendsTwoActivity.this);
				dialog.setMessage("正在查找联系人...");
				dialog.show();
				Map<String, String> map = new HashMap<String, String>();
				map.put("hxid", account);
				new LoadDataFromServer(AddFriendsTwoActivity.this, Constant.URL_Search_User, map)
						.getData(new LoadDataFromServer.DataCallBack() {
							@Override
							public void onDataCallBack(JSONObject data) {
								dialog.dismiss();
								try {
									// A code that cannot be read as a number raises JSONException,
									// which is caught below as a parse error.
									int code = data.getInteger("code");
									if (code == 1) {
										JSONObject json = data.getJSONObject("user");
										Intent intent = new Intent();
										intent.putExtra("hxid", json.getString("hxid"));
										intent.putExtra("beizhu", json.getString("beizhu"));
										intent.putExtra("avatar", json.getString("avatar"));
										intent.putExtra("nick", json.getString("nick"));
										// The server field bornStr is passed on under the key
										// born.
										intent.putExtra("born", json.getString("bornStr"));
										intent.putExtra("sex", json.getString("sex"));
										intent.putExtra("region", json.getString("region"));
										intent.putExtra("sign", json.getString("sign"));
										intent.putExtra("usertype", json.getString("usertype"));
										intent.setClass(AddFriendsTwoActivity.this, AddFriendsOneActivity.class);
										startActivity(intent);
									} else if (code == 2) {
										Toast.makeText(AddFriendsTwoActivity.this, "用户不存在", Toast.LENGTH_SHORT).show();
									} else {
										Toast.makeText(AddFriendsTwoActivity.this, "服务器繁忙请重试...", Toast.LENGTH_SHORT).show();
									}
								} catch (JSONException e) {
									Toast.makeText(AddFriendsTwoActivity.this, "数据解析错误...", Toast.LENGTH_SHORT).show();
								}
							}
						});
			}
		});
	}
}
