/*
 * Signs a user in as a patient or a doctor, then pulls their friend list before moving to the main
 * screen. The login request goes to the doctor or patient endpoint, depending on the selected
 * radio button. A success reply's user object is copied into LocalUserInfo, and only then is the
 * friend list requested with the stored hxid. The friends are written to the local database and to
 * App's contact map, after which MainActivity starts and this screen finishes. The progress dialog
 * stays up across both requests and is dismissed in the friend callback or on a login error.
 */
package com.calrano.doctor;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.calrano.doctor.activity.FindPasswdActivity;
import com.calrano.doctor.activity.UserInfoActivity;
import com.calrano.doctor.base.LocalUserInfo;
import com.calrano.doctor.dao.UserDao;
import com.calrano.doctor.db.User;
import com.calrano.doctor.util.Constant;
import com.calrano.doctor.util.LoadDataFromServer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 登录：患者(U)或医生(D)
 */
public class LoginActivity extends Activity {
	private EditText et_usertel, et_password;
	private RadioGroup rg_usertype;
	private ProgressDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		dialog = new ProgressDialog(this);
		et_usertel = (EditText) findViewById(R.id.et_usertel);
		et_password = (EditText) findViewById(R.id.et_password);
		rg_usertype = (RadioGroup) findViewById(R.id.rg_usertype);

		findViewById(R.id.btn_login).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String hxid = et_usertel.getText().toString().trim();
				String password = et_password.getText().toString().trim();
				// Both fields are trimmed first, so input of only spaces counts as empty and no
				// request is sent.
				if (TextUtils.isEmpty(hxid) || TextUtils.isEmpty(password)) {
					Toast.makeText(LoginActivity.this, "请输入账号和密码", Toast.LENGTH_SHORT).show();
					return;
				}
				login(hxid, password);
			}
		});
		findViewById(R.id.tv_wjmm).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(LoginActivity.this, FindPasswdActivity.class));
			}
		});
	}

	private void login(String hxid, String password) {
		dialog.setMessage("正在登录...");
		dialog.show();
		Map<String, String> map = new HashMap<String, String>();
		map.put("hxid", hxid);
		map.put("password", password);
		// Any checked id other than the doctor button, including none checked, logs in as a
		// patient.
		boolean doctor = rg_usertype.getCheckedRadioButtonId() == R.id.rb_doctor;
		LoadDataFromServer task = new LoadDataFromServer(this,
				doctor ? Constant.URL_DoctorLogin : Constant.URL_Login, map);
		task.getData(new LoadDataFromServer.DataCallBack() {
			@Override
			public void onDataCallBack(JSONObject data) {
				try {
					if (data.getInteger("code") == 1) {
						// User info must be stored before loadFriends, which reads hxid back from
						// LocalUserInfo.
						saveUserInfo(data.getJSONObject("user"));
						loadFriends();
					} else {
						dialog.dismiss();
						Toast.makeText(LoginActivity.this, "账号或密码错误", Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					dialog.dismiss();
					Toast.makeText(LoginActivity.this, "数据解析错误...", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	private void saveUserInfo(JSONObject json) {
		LocalUserInfo info = LocalUserInfo.getInstance(this);
		// The server's id field is kept under the local key fxid; the other eight keys are copied
		// under their own names.
		info.setUserInfo("fxid", json.getString("id"));
		for (String key : new String[] { "hxid", "nick", "avatar", "sign", "usertype", "province", "city", "district" }) {
			info.setUserInfo(key, json.getString(key));
		}
	}

	private void loadFriends() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("hxid", LocalUserInfo.getInstance(this).getUserInfo("hxid"));
		new LoadDataFromServer(this, Constant.URL_Friends, map).getData(new LoadDataFromServer.DataCallBack() {
			@Override
			public void onDataCallBack(JSONObject data) {
				dialog.dismiss();
				JSONArray friends = data.getJSONArray("friends");
				List<User> users = new ArrayList<User>();
				Map<String, User> contacts = new HashMap<String, User>();
				// A missing friends array gives an empty list and map, which are still saved, and
				// the app still proceeds to the main screen.
				for (int i = 0; friends != null && i < friends.size(); i++) {
					JSONObject json = friends.getJSONObject(i);
					User user = new User();
					user.setFxid(json.getString("id"));
					user.setUsername(json.getString("hxid"));
					user.setBeizhu(json.getString("beizhu"));
					user.setNick(json.getString("nick"));
					user.setRegion(json.getString("region"));
					user.setSex(json.getString("sex"));
					user.setTel(json.getString("tel"));
					user.setSign(json.getString("sign"));
					user.setAvatar(json.getString("avatar"));
					user.setUsertype(json.getString("usertype"));
					user.setBorn(json.getString("bornStr"));
					UserInfoActivity.setUserHearder(user.getUsername(), user);
					users.add(user);
					// Keyed by hxid. If the server sends the same hxid twice, the map keeps the
					// last entry while the saved list holds both.
					contacts.put(user.getUsername(), user);
				}
				new UserDao(LoginActivity.this).saveContactList(users);
				App.getInstance().setContactList(contacts);
				startActivity(new Intent(LoginActivity.this, MainActivity.class));
				finish();
			}
		});
	}
}
