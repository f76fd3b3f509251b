/*
 * Shows the user's stored province, city and district as one line of text and, for users whose
 * stored type is "U", reveals a button that opens ChangePCActivity with request code 9. When that
 * activity returns RESULT_OK, the region is read again from LocalUserInfo and redrawn, so the
 * display relies on the other activity having saved the new values there. Every close through
 * finish() reports RESULT_OK to the caller with an empty intent.
 */
package com.calrano.doctor.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.calrano.doctor.R;
import com.calrano.doctor.base.LocalUserInfo;

public class UpdatePCActivity extends Activity {
	TextView tv_region;
	String province,city,district;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_update_pc);
		province=LocalUserInfo.getInstance(this).getUserInfo("province");
		city=LocalUserInfo.getInstance(this).getUserInfo("city");
		district=LocalUserInfo.getInstance(this).getUserInfo("district");
		tv_region=(TextView)findViewById(R.id.et_sign);
		tv_region.setText(province+" "+city+" "+district);
		
		Button btn_changepc=(Button)findViewById(R.id.btn_changepc);
		
		
		// The button is only ever made visible here, so other user types see whatever visibility
		// the layout gives it.
		if(LocalUserInfo.getInstance(this).getUserInfo("usertype").equals("U")){
			btn_changepc.setVisibility(View.VISIBLE);
		}
		
		btn_changepc.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivityForResult(new Intent(UpdatePCActivity.this, ChangePCActivity.class), 9);
			}
		});
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		if(resultCode== RESULT_OK){
			switch (requestCode) {
			// Matches the request code passed at startActivityForResult above.
			case 9:
				String province=LocalUserInfo.getInstance(this).getUserInfo("province");
				String city=LocalUserInfo.getInstance(this).getUserInfo("city");
				String district=LocalUserInfo.getInstance(this).getUserInfo("district");
				// A null province leaves the old text in place, and a null city shows the province
				// alone.
				if(province!=null){
					if(city!=null){
						tv_region.setText(province+" "+city+" "+district);
					}else{
						tv_region.setText(province);
					}
				}
				break;

			default:
				break;
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
		
	}
	public void back(View view){
		finish();
	}
	
	
	/**
	 * Overriding finish() means back() and any other path that closes this screen through finish()
	 * hands RESULT_OK back, so the caller always gets a success result.
	 */
	public void finish() {
		Intent it = new Intent();
		setResult(Activity.RESULT_OK, it);
		
		super.finish();
	}
	
}
