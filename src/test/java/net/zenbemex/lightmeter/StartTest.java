package net.zenbemex.lightmeter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start, as a phone starts the app: README's start command. The light comes from -Dlux.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartTest {

	@Test
	public void startBuildsTheWheelFacesOnceAndShowsTheMeter() throws Exception {
		Meter meter = new Meter();
		ActivityController<MainActivity> controller = meter.start();
		Lightmeter sketch = controller.get().sketch;
		assertEquals(720, sketch.displayWidth);
		meter.light(Float.parseFloat(System.getProperty("lux", "300")));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));

		assertEquals(sketch.apertures.length + 1, sketch.aStep);
		assertEquals(sketch.speeds.length + 1, sketch.sStep);
		File files = controller.get().getFilesDir();
		assertTrue(new File(files, "apertureWheelImage.png").exists());
		assertTrue(new File(files, "speedWheelImage.png").exists());

		View view = meter.view();
		Bitmap screen = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(screen));
		try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
			screen.compress(Bitmap.CompressFormat.PNG, 100, out);
		}

		controller.pause().stop().destroy();
		Lightmeter next = meter.start().get().sketch;
		assertEquals(next.apertures.length + 1, next.aStep);
		assertEquals(2 * next.apertureWheelRadius, next.apertureWheelImage.width);
	}
}
