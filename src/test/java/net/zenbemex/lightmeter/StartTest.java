/*
 * Starts the app as a phone would and follows the wheel faces: built one label a frame, aperture
 * face first, written as PNG to the files folder, and read back on the next start instead of
 * rebuilt.
 */
package net.zenbemex.lightmeter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start, as a phone starts the app, and README's start command: the light comes from -Dlux,
 * and the screen is saved to target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartTest {

	@Test
	public void startBuildsTheWheelFacesOnceAndShowsTheMeter() throws Exception {
		Meter meter = new Meter();
		Lightmeter sketch = meter.start();
		// xhdpi is 2 pixels per dp, so 360 x 640 dp gives 720 x 1280.
		assertEquals(720, sketch.displayWidth);
		assertEquals(1280, sketch.displayHeight);

		// One label a frame: the aperture face first, then the speed face.
		meter.frames(46);
		assertEquals(sketch.apertures.length + 1, sketch.aStep);
		assertEquals(0, sketch.sStep);
		// 300 lx when -Dlux is not given; its 150 frames also finish the speed face.
		meter.light(Float.parseFloat(System.getProperty("lux", "300")));
		assertEquals(sketch.speeds.length + 1, sketch.sStep);
		File files = meter.controller.get().getFilesDir();
		assertTrue(new File(files, "apertureWheelImage.png").exists());
		assertTrue(new File(files, "speedWheelImage.png").exists());

		View view = meter.view();
		Bitmap screen = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(screen));
		// The path is relative to the working directory, and target must already exist or the
		// stream throws.
		try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
			screen.compress(Bitmap.CompressFormat.PNG, 100, out);
		}

		// The next start loads the faces instead of building them.
		meter.controller.pause().stop().destroy();
		Lightmeter next = meter.start();
		assertEquals(next.apertures.length + 1, next.aStep);
		assertEquals(next.speeds.length + 1, next.sStep);
		// A loaded face is the wheel's full diameter wide.
		assertEquals(2 * next.speedWheelRadius, next.speedWheelImage.width);
	}
}
