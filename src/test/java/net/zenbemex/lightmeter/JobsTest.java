/*
 * Drives the whole app through Meter as a user would, with light on the sensor, drags on the
 * wheels and sliders and taps on the bulb. It then checks the values in s, the labels at the
 * wheels' zero angle, the needle angle handRot and the LEDs as drawn. start(lux) waits out 150
 * frames, so every check sees a settled reading. The asserted readings fit EV = log2(lux / 2): 16
 * lx is EV 3, 256 lx EV 7 and 65536 lx EV 15.
 */
package net.zenbemex.lightmeter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.media.ToneGenerator;

import java.io.File;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToneGenerator;

/**
 * The meter's jobs, each started as a user starts it, on a 720 x 1280 screen. 256 lx is EV 7,
 * which with the default isoEV 1 gives f/2.8 at 1/30.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class JobsTest {

	Meter meter = new Meter();

	@Test
	public void autoMeteringFollowsTheLight() {
		Lightmeter sketch = meter.start(256);
		assertEquals(0, sketch.s.getInt("freeze"));
		assertEquals(7, sketch.mainEV, 0.01);
		assertEquals("2.8", meter.aperture());
		assertEquals("30", meter.speed());
		// The needle turns 3 degrees per EV: 3 * 7 - 40 = -19, and EV 3 and EV 15 below give -31
		// and 5.
		assertEquals(-19, sketch.handRot, 0.01);

		// below 8 EV the aperture stays at 2.8 and the speed takes the rest
		meter.light(16);
		assertEquals("2.8", meter.aperture());
		assertEquals("0.5\"", meter.speed());
		assertEquals(-31, sketch.handRot, 0.01);

		// above it the aperture takes half
		meter.light(65536);
		assertEquals("11", meter.aperture());
		assertEquals("500", meter.speed());
		assertEquals(5, sketch.handRot, 0.01);
	}

	@Test
	public void apertureWheelKeepsTheApertureAndSnapsToThirds() {
		Lightmeter sketch = meter.start(256);
		// Radius 200 catches the aperture wheel; after the drag freeze is 2 and the wheel rests on
		// a whole label step.
		meter.turn(200, 20);
		assertEquals(2, sketch.s.getInt("freeze"));
		assertEquals(0, sketch.aWheelRot % sketch.degStep, 0.001);
		assertEquals("2.0", meter.aperture());
		assertEquals("60", meter.speed());

		meter.light(1024);
		assertEquals("2.0", meter.aperture());
		// EV 9 is two EV more, so with 2.0 held only the speed moves, two stops from 60 to 250.
		assertEquals("250", meter.speed());

		// past the end of the scale the wheel stops
		meter.turn(200, -200);
		assertEquals(-270, sketch.aWheelRot, 0.001);
		assertEquals(-16, sketch.s.getFloat("apertureEV"), 0.001);
		assertEquals("4\"", meter.speed());
	}

	@Test
	public void speedWheelKeepsTheSpeed() {
		Lightmeter sketch = meter.start(256);
		// Radius 300 catches the speed wheel; one stop slower, 1/15, is held with freeze 1, and
		// the aperture follows from 2.8 to 4.0.
		meter.turn(300, -20);
		assertEquals(1, sketch.s.getInt("freeze"));
		assertEquals("15", meter.speed());
		assertEquals("4.0", meter.aperture());

		meter.light(1024);
		assertEquals("15", meter.speed());
		assertEquals("8", meter.aperture());

		// past the end of the scale the wheel stops
		meter.turn(300, 200);
		assertEquals(0, sketch.sWheelRot, 0.001);
		assertEquals("1/s", meter.speed());
	}

	@Test
	public void isoSliderSetsIsoInThirdsAndReturnsToAuto() {
		Lightmeter sketch = meter.start(256);
		meter.turn(300, -20);
		// 1.5 isoRectSize left of the centre is the ISO slider; a drag up by a tenth of its height
		// takes isoEV from 1 to 0 and clears the freeze.
		float x = sketch.cX - sketch.isoRectSize * 1.5f;
		meter.slide(x, sketch.cY, 0, -sketch.isoScaleHeight / 10f);
		assertEquals(0, sketch.s.getFloat("isoEV"), 0.001);
		assertEquals(0, sketch.s.getInt("freeze"));
		assertEquals("2.8", meter.aperture());
		assertEquals("15", meter.speed());
		// One EV less sensitivity: the needle reads one EV lower, -19 - 3 = -22, and auto metering
		// gives 2.8 at 1/15.
		assertEquals(-22, sketch.handRot, 0.01);

		// the scale ends at isoEV 7
		meter.slide(x, sketch.cY, 0, 1000);
		assertEquals(7, sketch.s.getFloat("isoEV"), 0.001);
	}

	@Test
	public void compensationSliderShiftsTheSolvedValues() {
		Lightmeter sketch = meter.start(256);
		float y = sketch.canvasY - sketch.fScale * 175;
		meter.slide(sketch.cX, y, 40, 0);
		assertEquals(1, sketch.s.getFloat("compEV"), 0.001);
		assertEquals(sketch.cX + sketch.fScale * 55, sketch.compPos, 0.01);
		// One more frame lets the solved values take up compEV: one EV more exposure turns 1/30 at
		// 2.8 into 1/15.
		meter.frames(1);
		assertEquals("2.8", meter.aperture());
		assertEquals("15", meter.speed());

		// the scale ends at -3
		meter.slide(sketch.cX, y, -300, 0);
		assertEquals(-3, sketch.s.getFloat("compEV"), 0.001);
		meter.frames(1);
		// -3 EV from 1/30 is three stops faster: 60, 125, 250.
		assertEquals("250", meter.speed());
	}

	/**
	 * Types of the tones played so far, oldest first, as Robolectric's ToneGenerator shadow
	 * recorded them.
	 */
	List<Integer> tones() {
		return ShadowToneGenerator.getPlayedTones().stream().map(ShadowToneGenerator.Tone::type)
				.collect(Collectors.toList());
	}

	@Test
	public void bulbTimerFreezesTheReadingAfterFiveSeconds() {
		Lightmeter sketch = meter.start(256);
		// not on the bulb
		meter.tap(sketch.fScale * 870 - sketch.bulbDiam, sketch.fScale * 200);
		assertEquals(List.of(), tones());

		meter.tap(sketch.fScale * 870, sketch.fScale * 200);
		assertEquals(List.of(ToneGenerator.TONE_PROP_BEEP), tones());
		// The two tap frames and these 45 come to at most 4.7 s at 100 ms a frame, short of five;
		// ten more pass it.
		meter.frames(45);
		assertEquals(1, tones().size());
		meter.frames(10);
		assertEquals(List.of(ToneGenerator.TONE_PROP_BEEP, ToneGenerator.TONE_PROP_BEEP2), tones());

		meter.light(65536);
		assertEquals(7, sketch.mainEV, 0.01);
		assertEquals("30", meter.speed());

		// another tap releases it
		meter.tap(sketch.fScale * 870, sketch.fScale * 200);
		assertEquals(3, tones().size());
		meter.light(65536);
		assertEquals(15, sketch.mainEV, 0.01);
		assertEquals("500", meter.speed());
	}

	@Test
	public void ledsWarnAtTheEndsOfTheWheels() {
		Lightmeter sketch = meter.start(256);
		assertEquals("green", meter.leds());

		// too dark: the speed wheel stops at speedEV 16
		meter.light(0);
		// 0 lx is held at 0.1 lx, and the speed wheel stops at its slow end, speedEV 16, so the
		// upper LED warns.
		assertEquals(16, sketch.s.getFloat("speedEV"), 0.001);
		assertEquals("upper ", meter.leds());

		meter.light(256);
		assertEquals("green", meter.leds());
		// the aperture wheel at its open end, apertureEV -1
		meter.turn(200, 120);
		assertEquals(-1, sketch.s.getFloat("apertureEV"), 0.001);
		assertEquals(" lower", meter.leds());
	}

	@Test
	public void settingsAreKeptFromOneStartToTheNext() {
		Lightmeter sketch = meter.start();
		assertFalse(new File(meter.controller.get().getFilesDir(), "settings.csv").exists());
		assertEquals(1, sketch.s.getFloat("isoEV"), 0);
		assertEquals(0, sketch.s.getFloat("compEV"), 0);
		assertEquals(4, sketch.s.getFloat("speedEV"), 0);
		assertEquals(-4, sketch.s.getFloat("apertureEV"), 0);
		assertTrue(sketch.s.getBoolean("unfreezeOnISOset"));
		assertEquals(0, sketch.s.getInt("freeze"));

		meter.light(256);
		meter.slide(sketch.cX, sketch.canvasY - sketch.fScale * 175, 40, 0);
		meter.turn(300, -20);
		meter.controller.pause().stop().destroy();
		assertTrue(new File(meter.controller.get().getFilesDir(), "settings.csv").exists());

		// settings.csv brings back compEV, the speed freeze and speedEV 8, which is the 1/8 left
		// by the turn after compensation gave 1/15.
		Lightmeter next = meter.start();
		assertEquals(1, next.s.getFloat("compEV"), 0);
		assertEquals(1, next.s.getFloat("isoEV"), 0);
		assertEquals(8, next.s.getFloat("speedEV"), 0);
		assertEquals(1, next.s.getInt("freeze"));
		assertTrue(next.s.getBoolean("unfreezeOnISOset"));
		assertEquals(sketch.compPos, next.compPos, 0);
		assertEquals("8", meter.speed());
	}

	@Test
	public void pauseStopsTheMeterAndResumeStartsItAgain() {
		Lightmeter sketch = meter.start(256);
		meter.controller.pause();
		// While paused the sketch has no sensor listener, so this reading reaches nothing and the
		// old values stay.
		assertTrue(meter.shadowSensors().getListeners().isEmpty());
		meter.light(65536);
		assertEquals("30", meter.speed());
		assertEquals(-19, sketch.handRot, 0.01);

		meter.controller.resume();
		meter.light(65536);
		assertEquals("500", meter.speed());
		assertEquals(5, sketch.handRot, 0.01);
	}

	@Test
	public void autoRulesHandLightBeyondTheSpeedScaleToTheAperture() {
		Lightmeter sketch = meter.start(0);
		// the 0.1 lx floor: speedEV 16, and the aperture opens to 1.8
		assertEquals(-4.32, sketch.mainEV, 0.01);
		assertEquals("30\"", meter.speed());
		assertEquals("1.8", meter.aperture());

		// far too bright: both wheels stop and the needle at 35 degrees
		meter.light(1e8f);
		assertEquals(0, sketch.sWheelRot, 0.001);
		assertEquals(-270, sketch.aWheelRot, 0.001);
		// log2(1e8 / 2) is about EV 25.6, which at 3 degrees per EV would be 36.8; the needle
		// stops at 35.
		assertEquals(35, sketch.handRot, 0.01);
	}
}
