/*
 * Turns the phone's ambient light reading into a suggested shutter speed and aperture, shown on
 * two rotating dials with an ISO scale, a compensation slider, a needle and warning LEDs. Each
 * frame of the Processing draw loop averages the sensor lux, converts it to an exposure value,
 * solves for whichever dial is not being held (the "freeze" setting), and turns the resulting EVs
 * into rotation angles. Touch handlers choose a control from where the press started and map drag
 * distance or angle back into EVs. All EVs live in the State table, which is loaded from
 * settings.csv at setup and saved on pause. setup must build the graphics in its fixed order,
 * because createHand sizes its canvas from evFrame and draw uses every canvas.
 */
package net.zenbemex.lightmeter;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.view.Display;
import android.view.WindowManager;
import android.widget.Toast;

import processing.core.PApplet;
import processing.core.PGraphics;
import processing.core.PImage;
import processing.data.Table;
import processing.data.TableRow;

public class Lightmeter extends PApplet {

	/**
	 * One label per wheel tick, placed degStep degrees apart; every third entry (a full stop) uses
	 * the big font, and blank entries get text but no tick mark. With 46 entries the last tick
	 * sits at 45 * 6 = 270 degrees, which is the aperture wheel's end stop.
	 */
	String[] apertures = { "f/", "", "", "0.5", "", "", "0.7", "", "", "1.0",
			"1.1", "1.2", "1.4", "1.6", "1.8", "2.0", "2.2", "2.5", "2.8",
			"3.2", "3.5", "4.0", "4.5", "5.0", "5.6", "6.4", "7.1", "8", "9",
			"10", "11", "13", "14", "16", "18", "20", "22", "25", "29", "32",
			"36", "40", "45", "", "", "f/" };

	int aStep = 0; // progress on adding ticks to aperture wheel

	float avgMSpeedX, avgMSpeedY, cumulativeAngle;

	/**
	 * Offset in the exposure balance used by draw: apertureEV = baseEV - mainEV - isoEV - speedEV
	 * + compEV, rounded to thirds of a stop.
	 */
	float baseEV = 7;

	// positioning vars
	float dPhi = 0, sWheelRot, aWheelRot, lastAngle, currentAngle, angleSpeed;

	/**
	 * Values captured when a drag starts; drag adds the finger offset (dY, dX or dPhi) to these
	 * rather than to the live values, so the control follows the finger without drifting.
	 */
	float oldIsoPos, oldCompPos, oldAWheelRot, oldSWheelRot, mSpeedX, mSpeedY;

	int dX = 0, dY = 0, rows, cols, gridUnitX, gridUnitY;

	/**
	 * Three ticks make one stop, so one stop is 18 degrees of wheel rotation. dragItem codes: 0
	 * none, 1 speed wheel, 2 aperture wheel, 3 ISO scale, 4 compensation slider; codes 1 and 2 are
	 * also written to the "freeze" setting.
	 */
	int degStep = 6, dragItem = 0;

	boolean dragging = false;

	boolean beeped;

	/**
	 * Angles at which each cached graphic was last drawn; redraws happen only when the angle
	 * changes. The hand starts at 9999 so the first frame always draws it.
	 */
	float brightness, lastAWheelRendered = 1, lastHandRendered = 9999,
			lastSWheelRendered = 1;

	/**
	 * -1 means there is no earlier sample in the current touch, so trackMouse skips its speed and
	 * wrap-around checks on the first sample.
	 */
	int lastMouseX = -1, lastMouseY = -1;

	/**
	 * Set when a wheel hits an end stop; trackMouse then ignores movement until the next press.
	 */
	boolean limited = false;

	int loopcount = 0;

	/**
	 * mLowpass weights the finger-speed average: new = (old * 4 + sample) / 5.
	 */
	int mLowpass = 5, mouseDownX = -1, mouseDownY = -1, mouseUpX = -1,
			mouseUpY = -1, speedWheelRadius, apertureWheelRadius,
			centerWheelRadius, vMouseX, vMouseY;

	/**
	 * log2(lux) - 1, recomputed every frame in draw.
	 */
	float mainEV;

	String orientation;

	boolean running = false;

	int sStep = 0;

	boolean timerActive;

	int screen = 0;

	/**
	 * 55 labels, so the speed wheel's last tick sits at 54 * 6 = 324 degrees; speedEV -2 maps to
	 * tick 0 and speedEV 16 to tick 54.
	 */
	String[] speeds = { "1/s", "", "", "4000", "3200", "2500", "2000", "1600",
			"1250", "1000", "800", "640", "500", "400", "320", "250", "200",
			"160", "125", "100", "80", "60", "50", "40", "30", "25", "20",
			"15", "13", "10", "8", "6", "5", "4", "0.3\"", "0.4\"", "0.5\"",
			"0.6\"", "0.8\"", "1\"", "1.3\"", "1.5\"", "2\"", "2.5\"", "3.2\"",
			"4\"", "5\"", "6\"", "8\"", "10\"", "13\"", "15\"", "20\"",
			"25\"", "30\"" };

	boolean touching = false;

	float tempev;
	int turnover = 0;

	Activity activity;
	Context context;
	PImage apertureWheelImage, speedWheelImage;

	PGraphics apertureWheelG, baseApertureWheelG, baseSpeedWheelG;
	PGraphics background;

	PImage handImage;
	PGraphics handG;
	PImage centerWheelImage;

	PImage compKnob;

	// compensation slider
	float compPos;
	PGraphics evFrameG;
	int evFrameWidth, compScaleWidth, compKnobWidth, evFaceWidth;
	PImage evFrame, ledRedON, ledRedOFF, ledGreenON, ledGreenOFF;
	// warning LEDs
	PImage ledWhiteON, ledWhiteOFF;
	// scaling factor relative to a 1000 pixel wide screen
	float fScale;
	int i, iScale;

	// bulb icon
	int bulbDiam;
	int handLength;
	float handRot;
	// isoslider
	PImage isoSliderImage;
	int isoVal, isoRectSize, isoScaleHeight, ledSize;

	/**
	 * Pixel offset into the resized ISO scale image; 800/1000 of the scale height corresponds to
	 * isoEV 0.
	 */
	float isoPos;

	PGraphics isoG, speedWheelG;
	int canvasX, canvasY, smallFont, rotation;
	float cX, fromCenter, grabAngle, cY;

	String rotString;
	boolean good;
	Display display;
	ToneGenerator toneGen;
	Lightsensor myLightSensor;
	int startTime, fontSizeNormal, bigFont, colWidth, rowHeight, timerDuration,
			iconSize;

	State s;

	public void createFrame() {
		imageMode(CORNER);
		PImage frameImage = loadImage("frame.png");
		frameImage.resize(evFrameWidth, 0);

		evFrame = createImage(frameImage.width, frameImage.height, RGB);
		evFrame = frameImage.get();
		evFrameG = createGraphics(evFrame.width,
				(int) (evFrame.height * 0.6f));
	}

	public void createBG() {
		iconSize = (int) (fScale * 70);
		PImage backgroundImage = loadImage("background.jpg");
		PImage faceImage = loadImage("face.png");
		faceImage.resize(evFaceWidth, 0);
		PImage bulbImage = loadImage("bulb.png");
		bulbImage.resize(bulbDiam, bulbDiam);
		PImage compImage = loadImage("ecslider.png");
		compImage.resize(compScaleWidth, 0);
		PImage menuImage = loadImage("menu.png");
		menuImage.resize(iconSize, 0);
		PImage helpImage = loadImage("helpring.png");
		helpImage.resize(iconSize, 0);
		PImage emailImage = loadImage("email.png");
		emailImage.resize(iconSize, 0);
		PImage globeImage = loadImage("globe.png");
		globeImage.resize(iconSize, 0);
		evFrame = loadImage("frame.png");
		evFrame.resize(evFaceWidth, 0);

		PImage mjuImage = loadImage("mju.png");
		mjuImage.resize(iconSize, 0);

		imageMode(CORNER);
		background = createGraphics(canvasX, canvasY);
		background.beginDraw();
		background.image(backgroundImage, 0, 0, canvasX, canvasY);
		background.imageMode(CENTER);

		background.image(faceImage, cX - fScale * 93, cY - fScale * 502);
		background.image(compImage, cX, canvasY - fScale * 150);
		background.image(bulbImage, fScale * 870, fScale * 200);
		background.imageMode(CORNER);
		background.image(mjuImage, canvasX - iconSize, canvasY - iconSize);
		background.image(menuImage, 0, 0);
		background.endDraw();

	}

	/**
	 * Runs at 10 frames per second: paints the cached background, applies touch tracking, solves
	 * the exposure, then draws the layers and LEDs and checks the timer.
	 */
	@Override
	public void draw() {

		background(0);
		imageMode(CORNER);
		image(background, 0, 0);

		good = true;

		loopcount++;
		if (loopcount > 29) {
			loopcount = 0;
		}

		if (touching) {
			trackMouse();
		}

		brightness = myLightSensor.getAvgLX();
		// The average is 0 before any sensor event, or when there is no sensor, and log(0) is
		// negative infinity; the floor keeps mainEV finite at about -4.3.
		if (brightness < 0.1f) {
			brightness = 0.1f;
		}

		// Example: 1024 lux gives log2 = 10, so mainEV = 9.
		mainEV = (float) (Math.log(brightness) / Math.log(2)) - 1;
		textSize(bigFont);
		// calculate EV settings

		if (s.getInt("freeze") == 1) {
			// freeze aperture
			s.setFloat("apertureEV",
							Math.round(3 * (baseEV - mainEV -
									s.getFloat("isoEV") - s
									.getFloat("speedEV") + s
									.getFloat("compEV"))) / (float) 3);
			// Freeze 1 (speed wheel held): only aperture is solved. Both rotations are reapplied
			// because each setRot call may clamp at an end stop and rewrite its EV.
			setRotFromApertureEV();
			setRotFromSpeedEV();
		} else if (s.getInt("freeze") == 2) {
			// freeze speed
			s.setFloat("speedEV",
					Math.round(3 * (baseEV - mainEV -
							s.getFloat("isoEV") - s.getFloat("apertureEV") + s
										.getFloat("compEV")))
					/ (float) 3);

			// Freeze 2 (aperture wheel held): speed is solved from the fixed aperture.
			setRotFromSpeedEV();
			setRotFromApertureEV();
		} else if (mainEV + s.getFloat("isoEV") < 8) {
			// Automatic mode in dim light (mainEV + isoEV below 8): aperture starts at -7 and
			// speed takes the rest. Speed is set and clamped first, so the aperture recomputed
			// afterwards absorbs whatever the speed wheel could not reach.
			s.setFloat("apertureEV", -7);

			// Auto: calculate rotation angles from calculated EV

			s.set("speedEV", Math.round(3 * (baseEV - mainEV
					- s.getFloat("isoEV") - s.getFloat("apertureEV") + s
					.getFloat("compEV"))) / (float) 3);

			setRotFromSpeedEV();

			s.set("apertureEV", Math.round(3 * (baseEV - mainEV
					- s.getFloat("isoEV") - s.getFloat("speedEV") + s
					.getFloat("compEV"))) / (float) 3);

			setRotFromApertureEV();

		} else {
			// Auto: calculate rotation angles from calculated EV
			s.setFloat("apertureEV", -7 - Math.round(3 * (mainEV - 8
					+ s.getFloat("isoEV")) / 2)
					/ (float) 3);

			// Automatic mode in bright light: aperture is -7 minus half the EV above 8, in thirds.
			// Example: mainEV 9, isoEV 1, compEV 0 gives aperture -7 - round(3)/3 = -8, then speed
			// = round(3 * (7 - 9 - 1 + 8)) / 3 = 5.
			s.set("speedEV", Math.round(3 * (baseEV - mainEV
					- s.getFloat("isoEV") - s.getFloat("apertureEV")
					+ s.getFloat("compEV"))
					) / (float) 3);

			setRotFromSpeedEV();

			// Recomputing aperture after the speed clamp keeps the sum balanced when speed hit -2
			// or 16.
			s.set("apertureEV", Math.round(3 * (baseEV - mainEV
					- s.getFloat("isoEV") - s.getFloat("speedEV") + s
					.getFloat("compEV"))
					) / (float) 3);

			setRotFromApertureEV();

		}

		// RENDER elements

		rotateHand();
		// Later images cover earlier ones, so the order fixes the layering: hand under the EV
		// frame, speed wheel under aperture wheel, and the centre disc on top of both.
		imageMode(CENTER);
		image(handG, cX - fScale * 95, cY - fScale * 448);

		imageMode(CENTER);
		image(evFrame.get(), cX - fScale * 93, cY - fScale * 502);

		rotateSpeedWheel();
		imageMode(CENTER);
		image(speedWheelG, cX, cY);

		rotateApertureWheel();
		imageMode(CENTER);
		image(apertureWheelG, cX, cY);

		imageMode(CENTER);
		image(centerWheelImage, cX, cY);

		setIsoSlider();
		imageMode(CORNER);
		image(isoG, cX - isoRectSize * 2, cY - isoRectSize / 2);

		imageMode(CENTER);
		image(compKnob, compPos, canvasY - fScale * 175);

		// warning LEDs
		if (s.getFloat("speedEV") == 16 || s.getFloat("apertureEV") == -16
				|| s.getFloat("speedEV") == -2 || s.getFloat("apertureEV") == -1) {
			// Any dial at an end stop means the balance could not be met exactly. speedEV 16 or
			// apertureEV -16 lights the upper red LED; speedEV -2 or apertureEV -1 lights the
			// lower one.
			good = false;
		}
		if (good) {
			// green only
			image(ledGreenON, cX + speedWheelRadius + ledSize, cY);
			image(ledRedOFF, cX + speedWheelRadius * 0.94f + ledSize, cY
					- fScale * 150);
			image(ledRedOFF, cX + speedWheelRadius * 0.94f + ledSize, cY
					+ fScale * 150);
		} else {
			// red only
			image(ledGreenOFF, cX + speedWheelRadius + ledSize, cY);
			if (s.getFloat("speedEV") == 16 || s.getFloat("apertureEV") == -16) {
				image(ledRedON, cX + speedWheelRadius * 0.94f + ledSize, cY
						- fScale * 150);
				image(ledRedOFF, cX + speedWheelRadius * 0.94f + ledSize, cY
						+ fScale * 150);

			} else if (s.getFloat("speedEV") == -2
					|| s.getFloat("apertureEV") == -1) {
				image(ledRedOFF, cX + speedWheelRadius * 0.94f + ledSize, cY
						- fScale * 150);
				image(ledRedON, cX + speedWheelRadius * 0.94f + ledSize, cY
						+ fScale * 150);
			}

		}

		// Runs every frame so the timer is checked at about 100 ms resolution.
		beepWhenDone();

	}

	/**
	 * Settings are saved and the sensor is unregistered while the app is in the background;
	 * onResume re-registers the sensor.
	 */
	@Override
	public void onPause() {
		s.saveSettings();

		println("Pause...");
		noLoop();
		stopListening();
		super.onPause();
	}

	@Override
	public void onStop() {
		println("Stop...");
		noLoop();
		super.onStop();
	}

	@Override
	public void onDestroy() {
		// The tone generator holds native audio resources; setup makes a new one for each start.
		if (toneGen != null) {
			toneGen.release();
		}
		super.onDestroy();
	}

	/**
	 * activity is assigned in setup, so this check skips restarting the sensor before setup has
	 * created it.
	 */
	@Override
	public void onResume() {
		if (activity != null) {
			startListening();
			println("resuming...");
		}

		super.onResume();
	}

	public void stopListening() {
		myLightSensor.stopListening();
	}

	public void startListening() {
		myLightSensor.startListening();
	}

	public void toast(String str) {
		// Posted to the Android UI thread, which is the thread toasts are shown from.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(context, str, Toast.LENGTH_SHORT).show();
			}
		});
	}

	public void rotateHand() {
		tempev = mainEV + s.getFloat("isoEV");
		// Clamping to -4..26 limits the needle to handRot between -55 and 35 degrees; for example
		// EV 10 gives 30 - 43 = -13.
		if (tempev < -4) {
			tempev = -4;
		}
		if (tempev > 26) {
			tempev = 26;
		}
		handRot = tempev * 3 - 43;

		if (lastHandRendered != handRot) {
			handG.loadPixels(); // update the graphic's pixels[]
			// handG is reused every time, so it is cleared to transparent first; otherwise the
			// needle would stack on its previous position.
			for (int i = 0; i < handG.pixels.length; i++) {
				handG.pixels[i] = color(0, 0, 0, 0); // set every pixel to transparent
			}
			handG.updatePixels(); // update the graphic's pixels[] again

			handG.beginDraw();
			handG.imageMode(CORNER);
			// Moves the origin to the needle's pivot inside handG, so the rotation turns the
			// needle about its base, which is drawn handLength above the pivot.
			handG.translate(fScale * 410, fScale * 440);
			lastHandRendered = handRot;
			handG.rotate(radians(handRot));
			handG.image(handImage, -handImage.width / 2, -handLength);
			handG.endDraw();
		}

	}

	public void setRotFromApertureEV() {
		// Maps apertureEV -1..-16 to 0..-270 degrees; for example -4 gives (-3) * 18 = -54. The
		// 1-degree margins in the checks below absorb float rounding before clamping to the end
		// stops.
		aWheelRot = (s.getFloat("apertureEV") + 1) * 3 * degStep;
		if (aWheelRot > 1) {
			aWheelRot = 0;
			setApertureEVfromRot();
		}
		if (aWheelRot < -((apertures.length - 1) * degStep + 1)) {
			aWheelRot = -(apertures.length - 1) * degStep;
			setApertureEVfromRot();
		}
	}

	public void setRotFromSpeedEV() {

		// Maps speedEV -2..16 to 0..-324 degrees; for example speedEV 4 gives -(6 * 18) = -108.
		sWheelRot = -((s.getFloat("speedEV") + 2) * 3 * degStep);

		if (sWheelRot > 1) {
			sWheelRot = 0;
			setSpeedEVfromRot();
		}
		if (sWheelRot < -((speeds.length - 1) * degStep + 1)) {
			sWheelRot = -(speeds.length - 1) * degStep;
			setSpeedEVfromRot();
		}
	}

	public void addApertureWheelTick() {
		// double switch for only drawing ONE tick per iteration!

		if (aStep < apertures.length) {
			// Draws one label per frame onto the base canvas, so the wheel fills in over 46 frames
			// instead of stalling a single frame.
			baseApertureWheelG.beginDraw();
			if (aStep % 3 == 0) {

				baseApertureWheelG.image(getAWheelItem(bigFont, apertures[aStep],
						degStep * aStep), 0, 0);

			} else {

				baseApertureWheelG.image(getAWheelItem(smallFont, apertures[aStep],
						degStep * aStep), 0, 0);

			}
			baseApertureWheelG.endDraw();

			apertureWheelImage = baseApertureWheelG.get();

			aStep++;
		}
		// Moving aStep one past the array length marks the wheel complete; the saved PNG lets
		// createApertureWheel skip the build on later starts.
		if (aStep == apertures.length) {
			aStep++;

			apertureWheelImage = baseApertureWheelG.get();
			apertureWheelImage.save("apertureWheelImage.png");
		}
	}

	public PImage getAWheelItem(int tSize, String wheelItem, float angle) {
		// Each label gets its own full-wheel canvas, rotated about the wheel centre, so
		// compositing it at (0,0) places the text at 0.88 of the radius and the tick mark at the
		// rim.
		PGraphics temp = createGraphics(apertureWheelRadius * 2,
				apertureWheelRadius * 2);
		temp.beginDraw();

		temp.translate(apertureWheelRadius, apertureWheelRadius); // Translate to center of wheel
		temp.rotate(radians(angle));

		temp.textAlign(CENTER, CENTER);
		temp.textSize(tSize);

		temp.fill(255);
		temp.text(wheelItem, (int) (apertureWheelRadius * 0.88f), 0);
		temp.textAlign(RIGHT, CENTER);
		if (wheelItem != "") {
			temp.text("-", apertureWheelRadius - 1, 0);
		}
		temp.endDraw();
		return temp.get();
	}

	public PImage getSWheelItem(int tSize, String wheelItem, float angle) {
		PGraphics temp = createGraphics(speedWheelRadius * 2,
				speedWheelRadius * 2);
		temp.beginDraw();

		temp.translate(speedWheelRadius, speedWheelRadius); // Translate to center of wheel
		temp.rotate(radians(angle));

		temp.textAlign(CENTER, CENTER);
		temp.textSize(tSize);

		temp.fill(255);
		temp.text(wheelItem, (int) (speedWheelRadius * 0.9f), 0);
		temp.textAlign(LEFT, CENTER);
		// The speed wheel's tick is placed just outside the aperture wheel's radius, left-aligned,
		// so it shows on the visible ring of the speed wheel.
		temp.text("-", apertureWheelRadius + 1, 0);
		temp.endDraw();
		return temp.get();
	}

	/**
	 * Starts only after the aperture wheel is complete (aStep at or past its length), so the two
	 * builds never share a frame.
	 */
	public void addSpeedWheelTick() {
		// double switch for only drawing ONE tick per iteration!
		if (sStep < speeds.length && aStep >= apertures.length) {

			baseSpeedWheelG.beginDraw();

			if (sStep % 3 == 0) {
				baseSpeedWheelG.image(getSWheelItem(bigFont, speeds[sStep],
						degStep * sStep), 0, 0);
			} else {
				baseSpeedWheelG.image(getSWheelItem(smallFont, speeds[sStep],
						degStep * sStep), 0, 0);
			}

			baseSpeedWheelG.endDraw();
			speedWheelImage = baseSpeedWheelG.get();
			sStep++;
		}
		if (sStep == speeds.length) {
			sStep++;
			speedWheelImage = baseSpeedWheelG.get();
			speedWheelImage.save("speedWheelImage.png");
		}
	}

	public void createSpeedWheel() {
		imageMode(CORNER);

		// start construction of the wheel graphics
		PImage sourceImage = loadImage("speedWheelImage.png");

		// Uses the cached PNG when one exists and marks the wheel complete through sStep;
		// otherwise it starts from a blank metal disc and the labels are added frame by frame.
		if (sourceImage != null) {
			speedWheelImage = createImage(speedWheelRadius * 2,
					speedWheelRadius * 2, RGB);
			speedWheelImage = sourceImage.get();
			sStep = speeds.length + 1;
		} else {
			// paint metal plate for knob
			sourceImage = loadImage("metal.jpg");
			sourceImage.resize(speedWheelRadius * 2, speedWheelRadius * 2);

			speedWheelImage = createImage(speedWheelRadius * 2,
					speedWheelRadius * 2, RGB);
			speedWheelImage = sourceImage.get();

			PGraphics tempGraphics = createGraphics(speedWheelRadius * 2,
					speedWheelRadius * 2);

			tempGraphics.beginDraw();

			// draw a circle in the centre of this mask
			tempGraphics.ellipse(speedWheelRadius, speedWheelRadius,
					2 * speedWheelRadius, 2 * speedWheelRadius);
			tempGraphics.endDraw();

			PImage alphaImage = createImage(speedWheelRadius * 2,
					speedWheelRadius * 2, RGB);
			alphaImage = tempGraphics.get();
			// The circle drawn on tempGraphics acts as the alpha mask that cuts the square metal
			// texture into a disc.
			speedWheelImage.mask(alphaImage);
		}

		// speedWheelG receives the rotated wheel each time it is redrawn; baseSpeedWheelG holds
		// the unrotated wheel that labels are added to.
		speedWheelG = createGraphics(speedWheelRadius * 2, speedWheelRadius * 2);
		baseSpeedWheelG = createGraphics(speedWheelRadius * 2,
				speedWheelRadius * 2);

		baseSpeedWheelG.beginDraw();
		baseSpeedWheelG.image(speedWheelImage, 0, 0);
		baseSpeedWheelG.endDraw();

	}

	public void createApertureWheel() {
		imageMode(CORNER);

		// start construction of the wheel graphics
		PImage sourceImage = loadImage("apertureWheelImage.png");

		if (sourceImage != null) {
			apertureWheelImage = createImage(apertureWheelRadius * 2,
					apertureWheelRadius * 2, RGB);
			apertureWheelImage = sourceImage.get();
			aStep = apertures.length + 1;
		} else {
			sourceImage = loadImage("metal.jpg");
			sourceImage.resize(apertureWheelRadius * 2, apertureWheelRadius * 2);

			apertureWheelImage = createImage(apertureWheelRadius * 2,
					apertureWheelRadius * 2, RGB);
			apertureWheelImage = sourceImage.get();

			PGraphics tempGraphics = createGraphics(apertureWheelRadius * 2,
					apertureWheelRadius * 2);

			tempGraphics.beginDraw();

			tempGraphics.ellipse(apertureWheelRadius, apertureWheelRadius,
					2 * (apertureWheelRadius), 2 * (apertureWheelRadius));
			tempGraphics.endDraw();

			PImage alphaImage = createImage(apertureWheelRadius * 2,
					apertureWheelRadius * 2, RGB);
			alphaImage = tempGraphics.get();
			apertureWheelImage.mask(alphaImage);
		}

		apertureWheelG = createGraphics(apertureWheelRadius * 2,
				apertureWheelRadius * 2);

		baseApertureWheelG = createGraphics(apertureWheelRadius * 2,
				apertureWheelRadius * 2);

		baseApertureWheelG.beginDraw();
		baseApertureWheelG.image(apertureWheelImage, 0, 0);
		baseApertureWheelG.endDraw();

	}

	public void rotateSpeedWheel() {

		// Keeps redrawing while labels are still being added, even if the angle is unchanged, so
		// each new tick appears.
		if (sStep <= speeds.length || lastSWheelRendered != sWheelRot) {

			addSpeedWheelTick();
			imageMode(CORNER);
			speedWheelG.beginDraw();
			speedWheelG.translate(speedWheelRadius, speedWheelRadius);
			lastSWheelRendered = sWheelRot;
			speedWheelG.rotate(radians(sWheelRot));
			speedWheelG.image(speedWheelImage, -speedWheelRadius,
					-speedWheelRadius);
			speedWheelG.endDraw();
		}

	}

	public void rotateApertureWheel() {
		if (aStep <= apertures.length || lastAWheelRendered != aWheelRot) {

			addApertureWheelTick();
			imageMode(CORNER);

			apertureWheelG.beginDraw();
			apertureWheelG.translate(apertureWheelRadius, apertureWheelRadius);

			lastAWheelRendered = aWheelRot;
			apertureWheelG.rotate(radians(aWheelRot));
			apertureWheelG.image(apertureWheelImage, -apertureWheelRadius,
					-apertureWheelRadius);

			apertureWheelG.endDraw();
		}
	}

	public void createCenterWheel() {
		imageMode(CORNER);

		PImage sourceImage = loadImage("metal.jpg");
		// Polls every 100 ms until the image reports a nonzero width, before resizing it.
		while (sourceImage.width == 0) {
			delay(100);
		}
		sourceImage.resize(centerWheelRadius * 2, centerWheelRadius * 2);

		centerWheelImage = createImage(centerWheelRadius * 2,
				centerWheelRadius * 2, RGB);
		centerWheelImage = sourceImage.get();

		PGraphics tempGraphics = createGraphics(centerWheelRadius * 2,
				centerWheelRadius * 2);

		tempGraphics.beginDraw();
		tempGraphics.ellipse(centerWheelRadius, centerWheelRadius,
				2 * centerWheelRadius, 2 * centerWheelRadius);
		tempGraphics.endDraw();

		PImage alphaImage = createImage(centerWheelRadius * 2,
				centerWheelRadius * 2, RGB);
		alphaImage = tempGraphics.get();
		centerWheelImage.mask(alphaImage);
	}

	public void createIsoSlider() {

		imageMode(CORNER);

		PImage sourceImage = loadImage("isoscale.png");
		while (sourceImage.width == 0) {
			delay(100);
		}
		sourceImage.resize(isoRectSize, 0);
		isoSliderImage = sourceImage.get();
		// The scaled height of the scale image sets the pixel-to-EV mapping in setIsoEVfromPos and
		// setPosFromIsoEV.
		isoScaleHeight = isoSliderImage.height;

		isoG = createGraphics(isoRectSize, isoRectSize);
	}

	public void loadCompKnob() {
		imageMode(CORNER);

		PImage sourceImage = loadImage("knob.png");
		sourceImage.resize(compKnobWidth, 0);
		compKnob = createImage(sourceImage.width, sourceImage.height, RGB);
		compKnob = sourceImage.get();
	}

	public void setIsoSlider() {
		imageMode(CORNER);
		isoG.beginDraw();
		// Shifts the scale so that the point at isoPos sits at the vertical centre of the square
		// window.
		isoG.image(isoSliderImage, 0, -isoPos + isoRectSize / 2);
		isoG.endDraw();
	}

	public void setIsoEVfromPos() {

		// Position is scaled to 1000 units of scale height; 800 units is EV 0 and each 100 units
		// is one stop. Example: a height of 1000 px and isoPos 700 give -(700 - 800) / 100 = 1.
		s.setFloat("isoEV", Math.round(
				3 * (0 - ((isoPos * 1000 / isoScaleHeight) - 800) / 100)) / (float) 3);
	}

	public void setPosFromIsoEV() {
		// Inverse of setIsoEVfromPos: isoEV 1 with a height of 1000 gives (800 - 100) * 1000 /
		// 1000 = 700.
		isoPos = (800 - s.getFloat("isoEV") * 100) * isoScaleHeight / 1000;

	}

	public void setCompEVfromPos() {

		// 55 px times fScale per stop from the centre, rounded to thirds. The drag clamp of ±0.42
		// * 400 = ±168 px at fScale 1 gives at most round(9.16) / 3 = ±3 stops.
		s.set("compEV", Math.round((compPos - cX) / fScale / 55 * 3) / (float) 3);

	}

	public void setPosFromCompEV() {
		compPos = cX + s.getFloat("compEV") * fScale * 55;
	}

	@Override
	public void settings() {
		// Full-screen canvas with Processing's P2D renderer.
		size(displayWidth, displayHeight, P2D);
	}

	@Override
	public void setup() {
		orientation(PApplet.PORTRAIT);
		size(displayWidth, displayHeight, P2D);
		// Frame rate also sets the sensor averaging pace and the timer resolution, because both
		// are advanced once per frame.
		frameRate(10);
		background(0, 0, 0);
		s = new State();

		canvasX = displayWidth;
		canvasY = displayHeight;

		activity = this.getActivity();

		context = activity.getApplicationContext();
		display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE))
				.getDefaultDisplay();

		// ================================
		// setup tapable Timer
		// ================================

		toneGen = new ToneGenerator(AudioManager.STREAM_NOTIFICATION, 100);

		// ================================

		orientation = "PORTRAIT";

		fontSizeNormal = (int) (((float) canvasX / 35));

		bigFont = (int) (((float) canvasX / 35) * 1.2f) + 1;

		smallFont = (int) (((float) canvasX / 35) * 0.6f) + 1;

		rows = 3;
		cols = 2;
		gridUnitX = (int) ((float) canvasX / (6 + 5));
		gridUnitY = (int) ((float) canvasY / (9 + 5));

		// Every size is laid out for a 1000 px wide screen; for example a 1080 px screen gives
		// fScale 1.08 and speedWheelRadius 486.
		fScale = (float) canvasX / 1000;
		iScale = (int) fScale;

		cX = canvasX / 2;
		cY = canvasY / 2;

		speedWheelRadius = (int) (fScale * 450);

		apertureWheelRadius = (int) (fScale * 350);

		centerWheelRadius = (int) (fScale * 250);

		compScaleWidth = (int) (fScale * 400);

		compKnobWidth = (int) (fScale * 50);
		bulbDiam = (int) (fScale * 200);
		evFaceWidth = (int) (fScale * 680);
		evFrameWidth = (int) (fScale * 700);

		isoRectSize = (int) (fScale * 80);
		ledSize = (int) (fScale * 25) + 1;

		handLength = (int) (fScale * 430);

		loadLeds();
		// base images
		createBG();

		createFrame();
		createSpeedWheel();
		createApertureWheel();
		createCenterWheel();
		createIsoSlider();
		loadCompKnob();
		loadLeds();
		createHand();

		// Positions are derived from the stored EVs only after the sizes and images they depend on
		// exist.
		setPosFromCompEV();
		setPosFromIsoEV();
		setRotFromSpeedEV();
		setRotFromApertureEV();

		// begin sensor access
		myLightSensor = new Lightsensor(this);
		running = true;

		// perform loop
		loop();
	}

	@Override
	public void mousePressed() {
		mouseDownX = mouseX;
		mouseDownY = mouseY;
		lastMouseX = -1;
		lastMouseY = -1;
		limited = false;
		dragItem = 0;
		// Angle of the press around the dial centre, normalised to 0..360. Screen y grows
		// downward, so angles increase clockwise.
		grabAngle = (float) Math.toDegrees(Math
				.atan2(mouseDownY - cY, mouseDownX - cX));
		if (grabAngle < 0) {
			grabAngle = 360 + grabAngle;
		}
		touching = true;
		dragging = false;
		mouseUpX = -1;
		mouseUpY = -1;
		turnover = 0;

	}

	public void trackMouse() {

		if (!limited) {

			vMouseX = mouseX;
			vMouseY = mouseY;
			currentAngle = (float) Math.toDegrees(Math.atan2(vMouseY - cY,
					vMouseX - cX));

			if (currentAngle < 0) {
				currentAngle = 360 + currentAngle;
			}

			// A previous sample exists only after the first frame of a touch.
			if (lastMouseX > -1) {
				mSpeedX = vMouseX - lastMouseX;
				mSpeedY = vMouseY - lastMouseY;
				angleSpeed = currentAngle - lastAngle;
				avgMSpeedX = ((avgMSpeedX * (mLowpass - 1) + mSpeedX) / mLowpass);
				avgMSpeedY = ((avgMSpeedY * (mLowpass - 1) + mSpeedY) / mLowpass);

				// Detects crossing the 0/360 seam: going from 350 to 10 increments turnover, so
				// cumulativeAngle becomes 370 and dPhi stays continuous through a full turn.
				if (currentAngle > 270 && lastAngle < 90) {
					turnover--;
				} else if (currentAngle < 90 && lastAngle > 270) {
					turnover++;

				}
			}

			cumulativeAngle = currentAngle + turnover * 360;

			lastMouseX = vMouseX;
			lastMouseY = vMouseY;
			lastAngle = currentAngle;

			dX = vMouseX - mouseDownX;
			dY = vMouseY - mouseDownY;

			// measures the difference of angle between starting position and
			// mousePos around center
			dPhi = cumulativeAngle - grabAngle;

			// The control is chosen from the press point, not the current point, on the first
			// movement; afterwards drag applies the offsets.
			if (dX != 0 || dY != 0) {
				if (!dragging) {

					checkForDragable(mouseDownX, mouseDownY);
				}
				dragging = true;
				drag();
			}
		}
	}

	@Override
	public void mouseReleased() {
		mouseUpX = mouseX;
		mouseUpY = mouseY;
		touching = false;
		if (dragging) {
			stopDragging();

		} else if (mouseUpX == mouseDownX && mouseUpY == mouseDownY) {

			// A tap counts only when the release point equals the press point exactly.
			checkForTapable(mouseUpX, mouseUpY);
		}
		// Restarts the draw loop.
		loop();
	}

	/**
	 * The hit box matches the bulb drawn in createBG: bulbDiam square centred at (870, 200) *
	 * fScale.
	 */
	public void checkForTapable(int thisX, int thisY) {
		// tap on the bulb icon toggles the measurement timer
		if (thisX > fScale * 870 - bulbDiam / 2
				&& thisX < fScale * 870 + bulbDiam / 2
				&& thisY > fScale * 200 - bulbDiam / 2
				&& thisY < fScale * 200 + bulbDiam / 2) {

			toneGen.startTone(ToneGenerator.TONE_PROP_BEEP);
			// A second tap cancels the timer and releases a frozen reading; the first starts a 5 s
			// measurement.
			if (timerActive) {
				resetTimer();
				myLightSensor.unFreeze();
			} else {
				// Measurement time = 5 seconds
				setTimer(5000);
			}

		}
	}

	public void checkForDragable(int thisX, int thisY) {

		fromCenter = (float) Math.sqrt((thisX - cX) * (thisX - cX)
				+ (thisY - cY) * (thisY - cY));

		// The ISO box is tested first, so it wins where its corners reach into the aperture ring
		// (about 179 px versus 175 px at fScale 1).
		if (thisX > cX - isoRectSize * 2 && thisX < cX
				&& thisY > cY - isoRectSize && thisY < cY + isoRectSize) {
			// drag vertical scale
			oldIsoPos = isoPos;
			dragItem = 3;
			if (s.getBoolean("unfreezeOnISOset")) {
				s.setInt("freeze", 0);
			}
		} else if (thisX > cX - compScaleWidth / 2
				&& thisX < cX + compScaleWidth / 2
				&& thisY < canvasY - fScale * 70
				&& thisY > canvasY - fScale * 200) {
			// Compensation slides - just as the iso thingie... from + to -
			oldCompPos = compPos;
			dragItem = 4;

		} else if (fromCenter > centerWheelRadius * 0.7f
				&& fromCenter < apertureWheelRadius) {
			// apertureWheel / move both wheels

			oldAWheelRot = aWheelRot;
			oldSWheelRot = sWheelRot;
			dragItem = 2;

			// Holding a wheel freezes it: draw then solves the other wheel, so the speed wheel
			// moves with the aperture wheel through draw.
			s.setInt("freeze", dragItem);

		} else if (fromCenter > apertureWheelRadius && fromCenter < cX) {
			// speedWheel only

			oldSWheelRot = sWheelRot;
			oldAWheelRot = aWheelRot;
			// The speed ring runs from the aperture wheel's rim out to half the screen width.
			dragItem = 1;
			s.setInt("freeze", dragItem);

		}
	}

	public void drag() {

		if (dragItem == 3) {
			// draw linear vertical scale with mouse tracking...
			isoPos = oldIsoPos - dY;

			// Keeps isoPos between isoRectSize and the scale height minus half the window.
			if (isoPos > isoScaleHeight - isoRectSize / 2) {
				isoPos = isoScaleHeight - isoRectSize / 2;
			}
			if (isoPos < isoRectSize) {
				isoPos = isoRectSize;
			}
			setIsoEVfromPos();
		} else if (dragItem == 4) {
			// draw linear horizontal scale with mouse tracking...
			compPos = oldCompPos + dX;

			// ±0.42 of the slider width bounds compensation to ±3 stops (see setCompEVfromPos).
			if (compPos > cX + compScaleWidth * 0.42f) {
				compPos = cX + compScaleWidth * 0.42f;
			}
			if (compPos < cX - compScaleWidth * 0.42f) {
				compPos = cX - compScaleWidth * 0.42f;
			}
			setCompEVfromPos();
		} else if (dragItem == 2) {
			// draw both wheels
			aWheelRot = oldAWheelRot + dPhi;

			// Same end stops as setRotFromApertureEV; hitting one sets limited so the gesture
			// stops.
			if (aWheelRot > 1) {
				aWheelRot = 0;
				limited = true;
			}
			if (aWheelRot < -((apertures.length - 1) * degStep + 1)) {
				aWheelRot = -(apertures.length - 1) * degStep;
				limited = true;
			}
			setApertureEVfromRot();

			if (limited) {
				// Ends the gesture as if the finger were lifted; limited keeps trackMouse inactive
				// until the next press.
				mouseReleased();
			}

		} else if (dragItem == 1) {
			// draw speed wheel
			sWheelRot = oldSWheelRot + dPhi;

			if (sWheelRot > 1) {
				sWheelRot = 0;
				limited = true;
			}
			if (sWheelRot < -((speeds.length - 1) * degStep + 1)) {
				sWheelRot = -(speeds.length - 1) * degStep;
				limited = true;
			}

			setSpeedEVfromRot();

			if (limited) {
				mouseReleased();
			}
		}

	}

	public void stopDragging() {
		if (dragging) {
			// Round-tripping EV to position snaps the control onto the nearest third-stop mark
			// when the finger lifts.
			if (dragItem == 3) {
				setIsoEVfromPos();
				setPosFromIsoEV();
			} else if (dragItem == 4) {
				setCompEVfromPos();
				setPosFromCompEV();
			} else if (dragItem == 2 || dragItem == 1) {
				// Both wheels are re-derived and re-snapped, and freeze keeps the dragged wheel
				// fixed in later frames.
				setApertureEVfromRot();
				setSpeedEVfromRot();
				setRotFromApertureEV();
				setRotFromSpeedEV();

				s.setInt("freeze", dragItem);
			}
			dragging = false;
			dragItem = 0;
		}

	}

	public void setApertureEVfromRot() {

		// Inverse of setRotFromApertureEV: -54 degrees gives round(3 * (-3 - 1)) / 3 = -4.
		s.setFloat("apertureEV",
				Math.round(3 * ((aWheelRot / degStep / 3) - 1))
						/ (float) 3);
		if (s.getFloat("apertureEV") < -16) {
			s.setFloat("apertureEV", 16);
			setRotFromApertureEV();
		}
		// Values above -1 are pinned to -1 and the wheel is re-synced.
		if (s.getFloat("apertureEV") > -1) {
			s.setFloat("apertureEV", -1);
			setRotFromApertureEV();
		}

	}

	public void setSpeedEVfromRot() {

		// Inverse of setRotFromSpeedEV: -108 degrees gives round(3 * (6 - 2)) / 3 = 4. Results are
		// then bounded to -2..16.
		s.setFloat("speedEV",
				Math.round(3 * ((-sWheelRot / degStep / 3) - 2))
						/ (float) 3);
		if (s.getFloat("speedEV") < -2) {
			s.setFloat("speedEV", -2);
			setRotFromSpeedEV();
		}
		if (s.getFloat("speedEV") > 16) {
			s.setFloat("speedEV", 16);
			setRotFromSpeedEV();
		}
	}

	@Override
	public void keyPressed() {
	}

	/**
	 * Wraps the Android light sensor: the listener stores the latest lux, and draw pulls a running
	 * average once per frame.
	 */
	class Lightsensor {

		float lx, avgLX;
		PApplet parent;
		Context context;
		String status, type; // remember exception details
		SensorManager mySensorManager;
		Sensor mySensor;
		boolean frozen;
		boolean listening = false;
		int lowpass = 15; // default brightness average counter

		public SensorEventListener sensorFired = new SensorEventListener() {
			public void onAccuracyChanged(Sensor sensor, int accuracy) {
			}

			public void onSensorChanged(SensorEvent event) {
				// values[0] holds the lux reading for a light sensor.
				if (event.values.length > 0) {
					lx = event.values[0];
				}
			}
		};

		Lightsensor(PApplet parent) {
			this.parent = parent;
			context = parent.getActivity();
			mySensorManager = (SensorManager) context
					.getSystemService(Context.SENSOR_SERVICE);
			try {
				mySensor = mySensorManager
						.getDefaultSensor(Sensor.TYPE_LIGHT);
			} catch (Exception e) {
			}
			// mySensor is null on devices without a light sensor; then lx stays 0 and draw's floor
			// takes over.
			startListening();
		}

		public boolean isListening() {
			return listening;
		}

		public void startListening() {
			if (!listening) {
				if (mySensor != null) {
					try {
						mySensorManager.registerListener(sensorFired, mySensor,
								SensorManager.SENSOR_DELAY_NORMAL);
					} catch (Exception e) {
						status = e.getMessage();
					}
				}
				// Marked as listening even when no sensor exists, so start and stop stay paired.
				listening = true;
			}
		}

		public void stopListening() {
			if (listening) {
				try {
					mySensorManager.unregisterListener(sensorFired);
				} catch (Exception e) {
					status = e.getMessage();
				}
				listening = false;
			}
		}

		public void setLowpass(int counter) {
			lowpass = counter;
		}

		public int getLowpass() {
			return lowpass;
		}

		public float getLX() {
			return lx;
		}

		public void freeze() {
			frozen = true;
		}

		public void unFreeze() {
			frozen = false;
		}

		public boolean isFrozen() {
			return frozen;
		}

		public float getAvgLX() {
			if (frozen) {
				return avgLX;
			}
			// Exponential average per call, not per sensor event: with lowpass 15, avg = (avg * 14
			// + lx) / 15, starting from 0, so the reading ramps up over the first few seconds at
			// 10 frames per second.
			avgLX = ((avgLX * (lowpass - 1) + lx) / lowpass);
			return avgLX;
		}

		public String getStatus() {
			return status;
		}

	}

	public void setTimer(int timerDuration) {
		timerActive = true;
		beeped = false;
		// millis counts from sketch start; beepWhenDone compares against this start time.
		startTime = millis();
		this.timerDuration = timerDuration;
	}

	public void resetTimer() {
		timerActive = false;
	}

	public void beepWhenDone() {

		if (!beeped && timerActive) {
			// On expiry the sensor average is held at its current value and a single tone plays;
			// beeped stops repeats until setTimer runs again.
			if (millis() > (startTime + timerDuration)) {
				// hey its time...
				myLightSensor.freeze();
				beeped = true;
				toneGen.startTone(ToneGenerator.TONE_PROP_BEEP2);
			}

		}

	}

	/**
	 * Resizes each LED image to ledSize width, keeping its aspect ratio.
	 */
	public void loadLeds() {
		imageMode(CORNER);

		PImage redLedOff = loadImage("led-off-red.png");
		PImage redLedOn = loadImage("led-on-red.png");
		PImage greenLedOff = loadImage("led-off-green.png");
		PImage greenLedOn = loadImage("led-on-green.png");
		PImage whiteLedOff = loadImage("led-off-white.png");
		PImage whiteLedOn = loadImage("led-on-white.png");

		redLedOff.resize(ledSize, 0);
		redLedOn.resize(ledSize, 0);
		greenLedOff.resize(ledSize, 0);
		greenLedOn.resize(ledSize, 0);
		whiteLedOff.resize(ledSize, 0);
		whiteLedOn.resize(ledSize, 0);

		ledRedOFF = createImage(redLedOff.width, redLedOff.height, RGB);
		ledRedON = createImage(redLedOn.width, redLedOff.height, RGB);
		ledGreenOFF = createImage(greenLedOff.width, redLedOff.height, RGB);
		ledGreenON = createImage(greenLedOn.width, redLedOff.height, RGB);
		ledWhiteOFF = createImage(whiteLedOff.width, redLedOff.height, RGB);
		ledWhiteON = createImage(whiteLedOn.width, redLedOff.height, RGB);

		ledRedOFF = redLedOff.get();
		ledRedON = redLedOn.get();
		ledGreenOFF = greenLedOff.get();
		ledGreenON = greenLedOn.get();
		ledWhiteOFF = whiteLedOff.get();
		ledWhiteON = whiteLedOff.get();

	}

	public void createHand() {
		imageMode(CORNER);
		PImage sourceImage = loadImage("hand.png");
		sourceImage.resize(0, handLength);
		handImage = createImage(sourceImage.width, sourceImage.height, RGB);
		handImage = sourceImage.get();
		// Same size as the canvas made in createFrame, so this must run after createFrame.
		handG = createGraphics(evFrame.width,
				(int) (evFrame.height * 0.6f));

	}

	static public void main(String[] args) {
		String[] processingArgs = { "Lightmeter" };
		if (args != null) {
			// Launches the sketch by class name and passes any extra arguments on.
			PApplet.main(concat(processingArgs, args));
		} else {
			PApplet.main(processingArgs);
		}
	}

	/**
	 * Settings store: one table row per setting, found by its "name" column, with "uses" telling
	 * which typed column holds the value.
	 */
	class State {

		Table settings, loaded;

		State() {

			try {
				settings = loadTable("settings.csv", "header");
			} catch (Exception e) {
			}

			// If settings.csv could not be read, the columns are built in code and filled with
			// defaults.
			if (settings == null) {
				// still null ==> load defaults

				settings = new Table();
				settings.addColumn("id", Table.INT);
				settings.addColumn("name", Table.STRING);
				settings.addColumn("uses", Table.STRING); // which value column is used
				settings.addColumn("BOOL", Table.INT);
				settings.addColumn("INT", Table.INT);
				settings.addColumn("FLOAT", Table.FLOAT);
				settings.addColumn("STRING", Table.STRING);
				settings.addColumn("empty", Table.INT); // currently unused

				loadDefaults();

			}
			
			settings.trim();
			
			
		}

		public boolean getBool(String name) {
			return getBoolean(name);

		}

		public int getInt(String name) {
			return getInteger(name);

		}

		public boolean getBoolean(String name) {
			// Reads the row for name directly, so that row must exist; loadDefaults creates the
			// rows the sketch reads.
			return ((settings.findRow(name, "name").getInt("BOOL")) > 0);

		}

		public int getInteger(String name) {
			return settings.findRow(name, "name").getInt("INT");
		}

		public float getFloat(String name) {
			return settings.findRow(name, "name").getFloat("FLOAT");

		}

		public String getString(String name) {
			return settings.findRow(name, "name").getString("STRING");
		}

		public void setBool(String name, boolean value) {
			TableRow theSetting = settings.findRow(name, "name");
			// Writing to an unknown name appends a row, so setters also create settings.
			if (theSetting == null) {
				// create new row as setting name wasn't found...
				theSetting = settings.addRow();
				// lastRowIndex is the index of the row just added.
				theSetting.setInt("id", settings.lastRowIndex());
				theSetting.setString("name", name);
			}
			theSetting.setString("uses", "BOOL");
			if (value) {
				theSetting.setInt("BOOL", 1);
			} else {
				theSetting.setInt("BOOL", 0);
			}

		}

		public void setInt(String name, int value) {
			TableRow theSetting = settings.findRow(name, "name");
			if (theSetting == null) {
				// create new row as setting name wasn't found...
				theSetting = settings.addRow();
				theSetting.setInt("id", settings.lastRowIndex());
				theSetting.setString("name", name);
			}
			theSetting.setString("uses", "INT");
			theSetting.setInt("INT", value);
		}

		public void setFloat(String name, float value) {
			TableRow theSetting = settings.findRow(name, "name");
			if (theSetting == null) {
				// create new row as setting name wasn't found...
				theSetting = settings.addRow();
				theSetting.setInt("id", settings.lastRowIndex());
				theSetting.setString("name", name);
			}
			theSetting.setString("uses", "FLOAT");
			theSetting.setFloat("FLOAT", value);
		}

		public void setString(String name, String value) {
			TableRow theSetting = settings.findRow(name, "name");
			if (theSetting == null) {
				// create new row as setting name wasn't found...
				theSetting = settings.addRow();
				theSetting.setInt("id", settings.lastRowIndex());
				theSetting.setString("name", name);
			}
			theSetting.setString("uses", "STRING");
			theSetting.setString("STRING", value);
		}

		public void set(String name, boolean value) {
			setBool(name, value);
		}

		public void set(String name, int value) {
			setInt(name, value);
		}

		public void set(String name, float value) {
			setFloat(name, value);
		}

		public void set(String name, String value) {
			setString(name, value);
		}

		private void loadDefaults() {
			// default values for all used settings

			setFloat("compEV", 0);
			// These values match a stored EV state; draw solves and overwrites speed and aperture
			// on the first frame.
			setFloat("isoEV", 1);
			setFloat("speedEV", 4);
			setFloat("apertureEV", -4);
			setBool("unfreezeOnISOset", true);
			setInt("freeze", 0);
		}

		public void saveSettings() {
			// Saved as CSV with a header row, the same name and format the constructor loads.
			saveTable(settings, "settings.csv", "csv");
		}

		private void dump() {
			settings.print();
		}
	}

}
