/*
 * Shows one image full screen in a zoomable PhotoView. It loads remotepath over the network when
 * given; otherwise it decodes the local file at the uri's path. With neither extra it closes at
 * once, and when both are given, remotepath wins.
 */
package com.calrano.doctor.activity;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.calrano.doctor.R;
import com.lidroid.xutils.BitmapUtils;

import uk.co.senab.photoview.PhotoView;

/**
 * 全屏查看大图：网络图片 "remotepath" 或本地图片 "uri"
 */
public class ShowBigImage extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String remotepath = getIntent().getStringExtra("remotepath");
		Uri uri = getIntent().getParcelableExtra("uri");
		if (remotepath == null && uri == null) {
			finish();
			return;
		}
		setContentView(R.layout.activity_show_big_image);
		PhotoView photoView = new PhotoView(this);
		((FrameLayout) findViewById(R.id.big_image_layout)).addView(photoView);
		if (remotepath != null) {
			new BitmapUtils(this).display(photoView, remotepath);
		} else {
			photoView.setImageBitmap(BitmapFactory.decodeFile(uri.getPath()));
		}
	}
}
