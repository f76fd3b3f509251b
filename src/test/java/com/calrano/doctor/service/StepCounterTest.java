/*
 * Checks that a boot broadcast resolves to StepCounterService, and that the created service
 * registers one sensor listener. It then feeds that listener a series of accelerometer events and
 * expects two steps. The count is read from StepDetector's static field and compared with the
 * label on StepCounterActivity.
 */
package com.calrano.doctor.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.widget.TextView;

import com.calrano.doctor.AppTestCase;
import com.calrano.doctor.R;
import com.calrano.doctor.activity.StepCounterActivity;
import com.calrano.doctor.adapter.StepDetector;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

/** The step counter started at boot, counting accelerometer steps, and its screen. */
public class StepCounterTest extends AppTestCase {

	@Test
	public void bootStartsCounterThatCountsSpacedPeaks() {
		Application app = RuntimeEnvironment.getApplication();
		SensorManager sm = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
		// The accelerometer is added to the shadow manager before the service is created, so the
		// service has a sensor to register with.
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		ShadowSensorManager sensors = shadowOf(sm);
		sensors.addSensor(accelerometer);

		// the manifest's boot receiver starts the service by its action
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		// Idling the main looper delivers the broadcast, so its receiver runs and starts the
		// service.
		shadowOf(Looper.getMainLooper()).idle();
		Intent started = shadowOf(app).getNextStartedService();
		// The started intent is resolved through the package manager to find the service class
		// that handles it.
		assertEquals(StepCounterService.class.getName(),
				app.getPackageManager().resolveService(started, 0).serviceInfo.name);
		// Only create() runs, so the listener must be registered there.
		Robolectric.buildService(StepCounterService.class, started).create();
		assertEquals(1, sensors.getListeners().size());

		// |a| in m/s²: at rest 9.8; peaks of 12 at 0.3 s, 0.4 s (too soon after the last) and 0.9 s
		float[] magnitudes = { 9.8f, 12f, 9.8f, 12f, 9.8f, 12f, 12f };
		// Timestamps are sent in nanoseconds, so each millisecond value is multiplied by
		// 1,000,000.
		long[] ms = { 0, 300, 350, 400, 500, 900, 1300 };
		// Each event sets only the z value, so |a| equals it. Steps count at 300 and 900 ms; 400
		// ms is too close after 300, and the 12 at 1300 ms follows another 12 with no dip between
		// them, leaving 2.
		for (int i = 0; i < ms.length; i++) {
			sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
					.setValues(new float[] { 0, 0, magnitudes[i] }).setTimestamp(ms[i] * 1000000L).build());
		}
		assertEquals(2, StepDetector.CURRENT_SETP);

		// The screen is built after the events and shows the same count as text.
		Activity screen = Robolectric.buildActivity(StepCounterActivity.class).setup().get();
		assertEquals("2", ((TextView) screen.findViewById(R.id.step_count)).getText().toString());
	}
}
