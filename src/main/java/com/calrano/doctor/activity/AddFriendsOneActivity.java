/*
 * Shows a found user's profile from intent extras and offers one action. If the hxid is already a
 * key in App's contact map, the button opens a chat; otherwise it opens the friend-request screen.
 * A sex code of 1 shows 男, 2 shows 女, and anything else is left blank.
 */
package com.calrano.doctor.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.calrano.doctor.App;
import com.calrano.doctor.R;
import com.calrano.doctor.util.Constant;
import com.lidroid.xutils.BitmapUtils;

/**
 * 查找到的用户：发消息或添加到通讯录
 */
public class AddFriendsOneActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_friends_one);
		Intent data = getIntent();
		final String hxid = data.getStringExtra("hxid");
		final String nick = data.getStringExtra("nick");
		final String usertype = data.getStringExtra("usertype");
		String avatar = data.getStringExtra("avatar");
		// The avatar is loaded only for a non-empty path, which is appended to the avatar base
		// URL.
		if (avatar != null && !avatar.equals("")) {
			new BitmapUtils(this).display((ImageView) findViewById(R.id.iv_avatar), Constant.URL_Avatar + avatar);
		}
		((TextView) findViewById(R.id.tv_name)).setText(nick);
		((TextView) findViewById(R.id.tv_sex)).setText("1".equals(data.getStringExtra("sex")) ? "男" : "2".equals(data.getStringExtra("sex")) ? "女" : "");
		((TextView) findViewById(R.id.tv_region)).setText(data.getStringExtra("region"));
		((TextView) findViewById(R.id.tv_sign)).setText(data.getStringExtra("sign"));
		findViewById(R.id.add_friends_one_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Friendship is checked once, when the screen is created, so a request accepted while it
		// is open does not change the button.
		final boolean isFriend = App.getInstance().getContactList().containsKey(hxid);
		Button btn_add = (Button) findViewById(R.id.btn_add);
		btn_add.setText(isFriend ? "发消息" : "添加到通讯录");
		btn_add.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// Chat takes userId, userNick and usertype; the request screen needs only hxid.
				if (isFriend) {
					intent.putExtra("userId", hxid);
					intent.putExtra("userNick", nick);
					intent.putExtra("usertype", usertype);
					intent.setClass(AddFriendsOneActivity.this, ChatActivity.class);
				} else {
					intent.putExtra("hxid", hxid);
					intent.setClass(AddFriendsOneActivity.this, AddFriendsFinalActivity.class);
				}
				startActivity(intent);
			}
		});
	}
}
