/*
 * Shows a clinic's details from a Doctor passed as a serializable extra: name, owner, phone, a
 * joined address, description, a row of images and a reviews fragment for the doctor's uid. Null
 * text fields are shown as empty through text().
 */
package com.calrano.doctor.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.calrano.doctor.R;
import com.calrano.doctor.base.Doctor;
import com.calrano.doctor.fragment.FragmentPingJia;
import com.calrano.doctor.util.Constant;
import com.lidroid.xutils.BitmapUtils;

/**
 * 诊所详情：诊所信息、图片和评价
 */
public class DianpuInfoActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dianpu_info);
		Doctor doctor = (Doctor) getIntent().getSerializableExtra("doctor");

		findViewById(R.id.dianpu_info_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		((TextView) findViewById(R.id.dianpu_name)).setText(text(doctor.getDpname()));
		((TextView) findViewById(R.id.dianpu_realname)).setText(text(doctor.getRealname()));
		((TextView) findViewById(R.id.dianpu_phone)).setText(text(doctor.getPhone()));
		((TextView) findViewById(R.id.dianpu_address)).setText(text(doctor.getProvince()) + text(doctor.getCity())
				+ text(doctor.getResidedist()) + text(doctor.getBirthcommunity()));
		((TextView) findViewById(R.id.dianpu_miaoshu)).setText(text(doctor.getDpmiaoshu()));

		// 诊所图片：逗号分隔的路径或JSON数组
		String imgs = text(doctor.getTeseImgs()).trim();
		// The image field may be a JSON array or a comma list. '["a.jpg","b.jpg"]' and
		// 'a.jpg,b.jpg' both give two paths, while an empty value gives one empty path that the
		// loop skips.
		String[] paths = imgs.startsWith("[") ? JSON.parseArray(imgs).toArray(new String[0]) : imgs.split(",");
		LinearLayout dianpu_imgs = (LinearLayout) findViewById(R.id.dianpu_imgs);
		BitmapUtils bitmapUtils = new BitmapUtils(this);
		for (String path : paths) {
			if (path == null || path.trim().equals("")) {
				continue;
			}
			ImageView imageView = new ImageView(this);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(110, 110);
			lp.setMargins(10, 0, 0, 0);
			imageView.setLayoutParams(lp);
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			dianpu_imgs.addView(imageView);
			// Each trimmed path is joined to the root URL, so paths are taken as relative to it.
			bitmapUtils.display(imageView, Constant.URL_ROOT + path.trim());
		}

		// after a rotation the system has made the review list again
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(R.id.dianpu_pingjia, new FragmentPingJia(doctor.getUid())).commit();
		}
	}

	/**
	 * Maps null to an empty string, so concatenation never prints null.
	 */
	private static String text(String s) {
		return s == null ? "" : s;
	}
}
