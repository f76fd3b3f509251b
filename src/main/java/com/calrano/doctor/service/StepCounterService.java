/*
 * Keeps a StepDetector registered as the accelerometer listener at the fastest rate, and holds a
 * dim-screen wake lock for as long as the service lives. Static fields expose isRunning, the start
 * time and a step count without binding; onBind returns null. onDestroy unregisters the listener
 * and releases the lock.
 */
package com.calrano.doctor.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.IBinder;
import android.os.PowerManager;

import com.calrano.doctor.adapter.StepDetector;

/**
 * 计步功能 使用加速度传感器
 */
public class StepCounterService extends Service {

	public static SharedPreferences sharedPreferences;
	public static Boolean isRunning = false;

	public static long startTimer = 0L; // 运行开始时间
	public static int currentStept = 0; // 本次运行步数
	private SensorManager mSensorManager;
	private StepDetector detector;
	private SharedPreferences.Editor editor;

	// 声明一个电源管理管理的 WakeLock 对象
	private PowerManager.WakeLock mWakeLock;
	// 声明一个电源管理器
	private PowerManager mPowerManager;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		isRunning = true;
		
		// The preferences object is static and created once per process, but editor is an instance
		// field, so each new service instance fetches its own editor.
		if (sharedPreferences==null){
			sharedPreferences = getSharedPreferences("setp_shared_preferences",
					MODE_PRIVATE);
			editor = sharedPreferences.edit();
		}
		
		editor = sharedPreferences.edit();
		
		this.detector = new StepDetector(this);
		
		// Resets the detector's shared static count to 0 each time the service is created.
		StepDetector.CURRENT_SETP = 0;
		// 得到加速度传感器实例
		this.mSensorManager = ((SensorManager) getSystemService(Context.SENSOR_SERVICE));

		// 注册加速器感应器 。SensorManager.SENSOR_DELAY_GAME 活动游戏的频率
		// SensorManager.SENSOR_DELAY_FASTEST 最快获取传感器的数值
		// SensorManager.SENSOR_DELAY_NORMAL 默认的延时
		this.mSensorManager.registerListener(detector, mSensorManager
				.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_FASTEST);
		// 得到电源管理器对象
		mPowerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
		// 取得 WakeLock 对象实例, 屏幕保持暗光, 获取时唤醒屏幕
		mWakeLock = mPowerManager.newWakeLock(
				PowerManager.SCREEN_DIM_WAKE_LOCK
						| PowerManager.ACQUIRE_CAUSES_WAKEUP, "S");
		// 点亮屏幕
		mWakeLock.acquire();
		
		// Epoch milliseconds at which this service instance finished setting up.
		startTimer = System.currentTimeMillis();

	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// START_STICKY asks the system to recreate the service after killing it; the intent may
		// then be null, which does not matter since it is unused.
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		isRunning = false;
		stopForeground(true);
		if (detector != null)
			this.mSensorManager.unregisterListener(detector);
		if (mWakeLock != null) {
			mWakeLock.release();
		}
	}
}
