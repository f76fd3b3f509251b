/*
 * Sends a contact request to the hxid passed in the intent, with an editable greeting pre-filled
 * with the user's own nick. On a successful call it reports that the request awaits approval and
 * closes. Any exception keeps the screen open for another try.
 */
package com.calrano.doctor.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.calrano.doctor.R;
import com.calrano.doctor.base.LocalUserInfo;
import com.easemob.chat.EMContactManager;

/**
 * 发送好友请求
 */
public class AddFriendsFinalActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_friends_final);
		final String hxid = getIntent().getStringExtra("hxid");
		final EditText et_reason = (EditText) findViewById(R.id.et_reason);
		et_reason.setText("我是" + LocalUserInfo.getInstance(this).getUserInfo("nick"));
		findViewById(R.id.add_friends_final_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.btn_send_request).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// The reason text is trimmed before it goes out with the request.
					EMContactManager.getInstance().addContact(hxid, et_reason.getText().toString().trim());
					Toast.makeText(AddFriendsFinalActivity.this, "发送请求成功，等待对方验证", Toast.LENGTH_SHORT).show();
					finish();
				} catch (Exception e) {
					Toast.makeText(AddFriendsFinalActivity.this, "发送请求失败，请重试", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
}
