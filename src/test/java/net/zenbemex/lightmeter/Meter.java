/*
 * Plays the phone around the sketch: it builds MainActivity under Robolectric, feeds lux readings
 * through the shadow SensorManager, dispatches touches straight to the sketch's view and moves
 * time by idling the main looper. Every input is followed by frames(), so the sketch draws with it
 * before anything is read back.
 */
package net.zenbemex.lightmeter;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Color;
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
import org.robolectric.shadows.ShadowSensorManager;

/**
 * What a phone gives the app: a light sensor, touches on the sketch's view and time. Reads back
 * what the user sees: the labels at the wheels' zero angle and the LEDs.
 */
class Meter {

	/**
	 * Added to the SensorManager in the constructor, before any start, so it is there when the
	 * activity is built.
	 */
	final Sensor light = ShadowSensor.newInstance(Sensor.TYPE_LIGHT);
	final SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication()
			.getSystemService(Context.SENSOR_SERVICE);
	ActivityController<MainActivity> controller;
	Lightmeter sketch;

	Meter() {
		shadowSensors().addSensor(light);
	}

	ShadowSensorManager shadowSensors() {
		return shadowOf(sensors);
	}

	Lightmeter start() {
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		sketch = controller.get().sketch;
		return sketch;
	}

	// Starts in this light and lets the average and the wheel faces settle.
	Lightmeter start(float lux) {
		start();
		light(lux);
		return sketch;
	}

	// The average needs about 150 frames to come within a thousandth of a new reading.
	void light(float lux) {
		shadowSensors().sendSensorEventToListeners(SensorEventBuilder.newBuilder()
				.setSensor(light).setValues(new float[] { lux }).setTimestamp(1).build());
		frames(150);
	}

	void frames(int count) {
		// Counts tenths of a second, so count equals sketch frames only at ten frames a second.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100L * count));
	}

	String aperture() {
		// The label at the zero angle: a rotation of -3.4 degSteps rounds to index 3, and -3.6 to
		// index 4.
		return sketch.apertures[Math.round(-sketch.aWheelRot / sketch.degStep)];
	}

	String speed() {
		return sketch.speeds[Math.round(-sketch.sWheelRot / sketch.degStep)];
	}

	// An LED is lit where the screen is bright at its centre; the unlit ones are dark.
	boolean lit(float x, float y) {
		int pixel = sketch.g.getBitmap().getPixel((int) x, (int) y);
		// Lit means red or green above 128; blue is not looked at.
		return Math.max(Color.red(pixel), Color.green(pixel)) > 128;
	}

	String leds() {
		// The warning LEDs sit 0.94 speedWheelRadius plus one ledSize right of the centre, 150 *
		// fScale above and below it; the green one sits at the full radius plus one ledSize.
		float x = sketch.cX + sketch.speedWheelRadius * 0.94f + sketch.ledSize;
		float step = sketch.fScale * 150;
		// Lit LEDs join as "upper green lower"; none lit gives an empty string.
		return (lit(x, sketch.cY - step) ? "upper " : "")
				+ (lit(sketch.cX + sketch.speedWheelRadius + sketch.ledSize, sketch.cY) ? "green" : "")
				+ (lit(x, sketch.cY + step) ? " lower" : "");
	}

	View view() {
		ViewGroup frame = (ViewGroup) ((ViewGroup) controller.get()
				.findViewById(android.R.id.content)).getChildAt(0);
		return frame.getChildAt(0);
	}

	// A frame after each event, as draw() reads the touch.
	void touch(int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		// Both times are now; the event goes to the view directly, not through the activity.
		view().dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
		frames(1);
	}

	void tap(float x, float y) {
		touch(MotionEvent.ACTION_DOWN, x, y);
		touch(MotionEvent.ACTION_UP, x, y);
	}

	// A straight drag in ten steps.
	void slide(float x, float y, float dx, float dy) {
		touch(MotionEvent.ACTION_DOWN, x, y);
		for (int i = 1; i <= 10; i++) {
			touch(MotionEvent.ACTION_MOVE, x + dx * i / 10, y + dy * i / 10);
		}
		touch(MotionEvent.ACTION_UP, x + dx, y + dy);
	}

	// A drag around the centre, from its right, by this many degrees clockwise in 5 degree steps.
	void turn(float radius, float degrees) {
		float x = sketch.cX, y = sketch.cY;
		touch(MotionEvent.ACTION_DOWN, x + radius, y);
		double angle = 0;
		// -20 degrees makes moves at -5, -10, -15 and -20, and 12 makes 5, 10 and 12. Screen y
		// grows downward, so positive angles turn clockwise.
		for (int i = 1; i <= Math.ceil(Math.abs(degrees) / 5); i++) {
			angle = Math.toRadians(Math.signum(degrees) * Math.min(Math.abs(degrees), 5 * i));
			touch(MotionEvent.ACTION_MOVE, x + radius * (float) Math.cos(angle),
					y + radius * (float) Math.sin(angle));
		}
		touch(MotionEvent.ACTION_UP, x + radius * (float) Math.cos(angle),
				y + radius * (float) Math.sin(angle));
	}
}
