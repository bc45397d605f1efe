package net.zenbemex.lightmeter;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

/**
 * What a phone gives the app: a light sensor, touches on the sketch's view and time.
 */
class Meter {

	final Sensor light = ShadowSensor.newInstance(Sensor.TYPE_LIGHT);
	final SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication()
			.getSystemService(Context.SENSOR_SERVICE);
	MainActivity activity;

	Meter() {
		shadowOf(sensors).addSensor(light);
	}

	ActivityController<MainActivity> start() {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
		return controller;
	}

	void light(float lux) {
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
				.setSensor(light).setValues(new float[] { lux }).setTimestamp(1).build());
	}

	void frames(int count) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100L * count));
	}

	View view() {
		ViewGroup frame = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		return frame.getChildAt(0);
	}

	// A frame after each event, as draw() reads the touch.
	void touch(int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		view().dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
		frames(1);
	}
}
