/*
 * Shows one Vaccine passed under the "item" extra: its name, times, prevention, prompt and target
 * fields each go into one TextView, and tapping the back image closes the screen.
 */
package com.calrano.doctor.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.calrano.doctor.R;
import com.calrano.doctor.base.Vaccine;

public class VaccineDetaiActivity extends Activity implements View.OnClickListener{
	private ImageView back;
	private TextView name,cishu,yufang,tishi,duixiang;
	private Vaccine item;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.vaccine_datail);
		// The extra must hold a Vaccine; initView reads its fields directly, so it has to run
		// after this line.
		item = (Vaccine)getIntent().getSerializableExtra("item");
		initView();
	}
	
	private void initView(){
		back = (ImageView) findViewById(R.id.hea_va_detail_back);
		name = (TextView) findViewById(R.id.name);
		cishu = (TextView) findViewById(R.id.cishu);
		yufang = (TextView) findViewById(R.id.yufang);
		tishi = (TextView) findViewById(R.id.tishi);
		duixiang = (TextView) findViewById(R.id.duixiang);
		
		back.setOnClickListener(this);
		name.setText(item.getVmname());
		cishu.setText(item.getVmtimes());
		yufang.setText(item.getVmprevent());
		tishi.setText(item.getVmprompt());
		duixiang.setText(item.getVmobject());
	}

	@Override
	public void onClick(View v) {
		// Only the back image has this listener, so any click here finishes.
		finish();
	}
}
