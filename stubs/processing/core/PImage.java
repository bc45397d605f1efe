// Stand-in for Processing for Android's PImage: an android.graphics.Bitmap with the members that
// Lightmeter calls.
package processing.core;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class PImage {

	public int width, height;
	public int[] pixels;

	PApplet parent;
	Bitmap bitmap;

	PImage(PApplet parent, Bitmap bitmap) {
		this.parent = parent;
		this.bitmap = bitmap;
		width = bitmap.getWidth();
		height = bitmap.getHeight();
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	public void loadPixels() {
		pixels = new int[width * height];
		bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
	}

	// The pixels may carry alpha, even where the image came from an opaque JPEG.
	public void updatePixels() {
		bitmap.setHasAlpha(true);
		bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
	}

	public PImage get() {
		return new PImage(parent, bitmap.copy(Bitmap.Config.ARGB_8888, true));
	}

	// A size of 0 keeps the aspect.
	public void resize(int w, int h) {
		if (w == 0) {
			w = Math.max(1, width * h / height);
		} else if (h == 0) {
			h = Math.max(1, height * w / width);
		}
		bitmap = Bitmap.createScaledBitmap(bitmap, w, h, true).copy(Bitmap.Config.ARGB_8888, true);
		width = w;
		height = h;
	}

	// The mask's blue channel becomes this image's alpha.
	public void mask(PImage mask) {
		loadPixels();
		mask.loadPixels();
		for (int i = 0; i < pixels.length; i++) {
			pixels[i] = (pixels[i] & 0xFFFFFF) | (mask.pixels[i] & 0xFF) << 24;
		}
		updatePixels();
	}

	// As PNG into the app's files folder, where loadImage finds it.
	public boolean save(String name) {
		try (FileOutputStream out = new FileOutputStream(new File(parent.activity.getFilesDir(), name))) {
			return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch (IOException e) {
			return false;
		}
	}
}
