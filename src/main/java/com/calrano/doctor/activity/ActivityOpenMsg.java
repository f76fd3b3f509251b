/*
 * Displays the title and text held in App.umessage, and on closing sends the user to MainActivity
 * or LoginActivity depending on the chat login state. Because finish() itself is overridden, every
 * exit path, including back(), performs this redirect.
 */
package com.calrano.doctor.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroupManager;
import com.calrano.doctor.App;
import com.calrano.doctor.LoginActivity;
import com.calrano.doctor.MainActivity;
import com.calrano.doctor.R;
import com.calrano.doctor.applib.controller.HXSDKHelper;

public class ActivityOpenMsg extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_openmsg);

		TextView textv = (TextView) findViewById(R.id.text);
		TextView titlev = (TextView) findViewById(R.id.title);

		// When App.umessage is null, the views keep whatever text the layout gives them.
		if (App.umessage != null) {
			String title = App.umessage.title;
			String text = App.umessage.text;
			titlev.setText(title);
			textv.setText(text);
		}
	}

	public void back(View view) {
		finish();
	}
	
	
	@Override
	public void finish() {
		// When logged in, groups and conversations are loaded into the chat SDK before
		// MainActivity starts; otherwise only the login screen is opened.
		if(HXSDKHelper.getInstance().isLogined()){
			EMGroupManager.getInstance().loadAllGroups();
			EMChatManager.getInstance().loadAllConversations();
			Intent it=new Intent(this,MainActivity.class);
			startActivity(it);
		}else{
			Intent it=new Intent(this,LoginActivity.class);
			startActivity(it);
		}
		// The next screen is started before this activity is actually finished.
		super.finish();
	}
}
