// Stand-in for Processing for Android's PApplet, which no registry reached here serves. It holds
// only what Lightmeter and PFragment call; all drawing goes to the main PGraphics, which hands it
// on to android.graphics.
package processing.core;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.View;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;

import processing.data.Table;

public class PApplet {

	/**
	 * These values differ from Processing's, where CENTER is 3, LEFT 37 and RIGHT 39; only code
	 * that names the constants works alike.
	 */
	public static final int CORNER = 0, CENTER = 1, LEFT = 2, RIGHT = 3, RGB = 1;
	public static final int PORTRAIT = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
	public static final String P2D = "P2D";

	public int displayWidth, displayHeight, mouseX, mouseY;

	public PGraphics g;

	Activity activity;
	View surface;
	float frameRate = 60;
	boolean looping = true;
	long startTime;
	final Handler handler = new Handler(Looper.getMainLooper());

	// One frame: draw() on the main PGraphics, shown on the surface, and the next one queued.
	final Runnable frame = new Runnable() {
		@Override
		public void run() {
			g.beginDraw();
			draw();
			g.endDraw();
			surface.invalidate();
			if (looping) {
				loop();
			}
		}
	};

	public void settings() {
	}

	public void setup() {
	}

	public void draw() {
	}

	public void mousePressed() {
	}

	public void mouseReleased() {
	}

	public void keyPressed() {
	}

	/**
	 * Frames keep coming during a pause here; Processing's onPause also pauses the sketch's
	 * surface.
	 */
	public void onPause() {
	}

	// The frames go on again after a pause or stop.
	public void onResume() {
		if (g != null) {
			loop();
		}
	}

	public void onStop() {
	}

	public void onDestroy() {
		noLoop();
	}

	/**
	 * Called by PFragment once it has an activity: the screen's size, settings(), setup(), then a
	 * frame every 1000 / frameRate ms on the main looper.
	 */
	public void start(Activity activity, View surface) {
		this.activity = activity;
		this.surface = surface;
		DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
		displayWidth = metrics.widthPixels;
		displayHeight = metrics.heightPixels;
		startTime = SystemClock.uptimeMillis();
		settings();
		g.beginDraw();
		// setup() runs here at once, on the caller's thread; Processing runs it at the start of
		// the first frame.
		setup();
		g.endDraw();
		if (looping) {
			loop();
		}
	}

	public Activity getActivity() {
		return activity;
	}

	/**
	 * The renderer is ignored: all drawing goes through android.graphics, where Processing's P2D
	 * draws with OpenGL.
	 */
	public void size(int width, int height, String renderer) {
		if (g == null || g.width != width || g.height != height) {
			g = createGraphics(width, height);
		}
	}

	public void orientation(int which) {
		activity.setRequestedOrientation(which);
	}

	public void frameRate(float fps) {
		frameRate = fps;
	}

	public void loop() {
		looping = true;
		handler.removeCallbacks(frame);
		handler.postDelayed(frame, (long) (1000 / frameRate));
	}

	public void noLoop() {
		looping = false;
		handler.removeCallbacks(frame);
	}

	public int millis() {
		return (int) (SystemClock.uptimeMillis() - startTime);
	}

	public void delay(int ms) {
		SystemClock.sleep(ms);
	}

	public static final float radians(float degrees) {
		return (float) Math.toRadians(degrees);
	}

	/**
	 * No clamping here, so a part above 255 spills into the next channel; Processing clamps each
	 * part to 0 to 255.
	 */
	public final int color(int r, int g, int b, int a) {
		return (a << 24) | (r << 16) | (g << 8) | b;
	}

	public static void println(String what) {
		System.out.println(what);
	}

	public static String[] concat(String[] a, String[] b) {
		String[] both = new String[a.length + b.length];
		System.arraycopy(a, 0, both, 0, a.length);
		System.arraycopy(b, 0, both, a.length, b.length);
		return both;
	}

	// Processing's desktop launcher. An Android sketch is started by its Activity through
	// PFragment, so there is nothing to start here.
	public static void main(String[] args) {
		System.err.println("Android starts this sketch through its Activity, not main()");
	}

	public void background(int gray) {
		g.background(gray, gray, gray);
	}

	public void background(int r, int gr, int b) {
		g.background(r, gr, b);
	}

	public void image(PImage img, float x, float y) {
		g.image(img, x, y);
	}

	public void imageMode(int mode) {
		g.imageMode(mode);
	}

	public void textSize(float size) {
		g.textSize(size);
	}

	public PGraphics createGraphics(int width, int height) {
		return new PGraphics(this, width, height);
	}

	public PImage createImage(int width, int height, int format) {
		return new PImage(this, Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888));
	}

	// The app's assets first, then its files folder; null where neither has the file.
	InputStream open(String name) throws IOException {
		try {
			return activity.getAssets().open(name);
		} catch (IOException e) {
			return new FileInputStream(new File(activity.getFilesDir(), name));
		}
	}

	public PImage loadImage(String name) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inMutable = true;
		try (InputStream in = open(name)) {
			Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
			return bitmap == null ? null : new PImage(this, bitmap);
		} catch (IOException e) {
			return null;
		}
	}

	/**
	 * The options are ignored and the first line is always the header, where Processing reads it
	 * as data unless the options say header.
	 */
	public Table loadTable(String name, String options) {
		try (BufferedReader in = new BufferedReader(new InputStreamReader(open(name)))) {
			return new Table(in);
		} catch (IOException e) {
			return null;
		}
	}

	public boolean saveTable(Table table, String name, String format) {
		try (PrintWriter out = new PrintWriter(new FileWriter(new File(activity.getFilesDir(), name)))) {
			table.write(out);
			return true;
		} catch (IOException e) {
			return false;
		}
	}
}
