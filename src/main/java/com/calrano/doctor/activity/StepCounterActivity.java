/*
 * Starts the step-counting service and, while visible, shows the static step counter kept by
 * StepDetector, rereading it once a second.
 */
package com.calrano.doctor.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.calrano.doctor.R;
import com.calrano.doctor.adapter.StepDetector;
import com.calrano.doctor.service.StepCounterService;

/**
 * 计步器：每秒刷新步数
 */
public class StepCounterActivity extends Activity {
	private TextView step_count;
	private Handler handler = new Handler();
	/**
	 * After each update it reposts itself 1000 ms later, forming a loop on the main thread that
	 * runs until its callbacks are removed.
	 */
	private Runnable refresh = new Runnable() {
		@Override
		public void run() {
			step_count.setText(StepDetector.CURRENT_SETP + "");
			handler.postDelayed(this, 1000);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_step_counter);
		step_count = (TextView) findViewById(R.id.step_count);
		findViewById(R.id.step_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		startService(new Intent(this, StepCounterService.class));
	}

	@Override
	protected void onResume() {
		super.onResume();
		handler.post(refresh);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Removing the callback stops the loop while paused; without it, every resume would start
		// another loop alongside the old one.
		handler.removeCallbacks(refresh);
	}
}
