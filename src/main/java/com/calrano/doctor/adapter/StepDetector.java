/*
 * Counts steps from accelerometer readings into a static counter that other code reads directly.
 */
package com.calrano.doctor.adapter;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

/**
 * 计步：加速度合力自下而上越过阈值记一步，两步之间至少间隔 MIN_INTERVAL
 */
public class StepDetector implements SensorEventListener {

	public static int CURRENT_SETP = 0;

	// 加速度阈值 (m/s²)，静止时约为重力 9.8
	private static final float THRESHOLD = 11.0f;
	// 两步最小间隔 (纳秒)
	private static final long MIN_INTERVAL = 250000000L;

	private float lastMagnitude = 0;
	/**
	 * Starting one interval in the past lets the first crossing count for any timestamp of zero or
	 * more.
	 */
	private long lastStepTime = -MIN_INTERVAL;

	public StepDetector(Context context) {
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		float x = event.values[0];
		float y = event.values[1];
		float z = event.values[2];
		float magnitude = (float) Math.sqrt(x * x + y * y + z * z);
		// Only upward crossings count. With the previous magnitude at 10.5 and the current one at
		// 11.3, a step is added if 250 ms have passed; readings that stay above 11 add nothing.
		if (lastMagnitude < THRESHOLD && magnitude >= THRESHOLD
				&& event.timestamp - lastStepTime >= MIN_INTERVAL) {
			CURRENT_SETP++;
			lastStepTime = event.timestamp;
		}
		lastMagnitude = magnitude;
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
}
