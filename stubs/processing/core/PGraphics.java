// Stand-in for Processing for Android's PGraphics: an image drawn on through android.graphics'
// Canvas and Paint, with the members that Lightmeter calls.
package processing.core;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

public class PGraphics extends PImage {

	Canvas canvas;
	int imageMode = PApplet.CORNER, textAlignY;
	final Paint fill = new Paint(Paint.ANTI_ALIAS_FLAG);
	final Paint images = new Paint(Paint.FILTER_BITMAP_FLAG);

	// A new one is transparent; shapes are filled white until fill() says otherwise.
	PGraphics(PApplet parent, int width, int height) {
		super(parent, Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888));
		fill.setColor(Color.WHITE);
	}

	// Each draw starts from no transform.
	public void beginDraw() {
		canvas = new Canvas(bitmap);
	}

	public void endDraw() {
	}

	public void background(int r, int g, int b) {
		canvas.drawColor(Color.rgb(r, g, b));
	}

	public void imageMode(int mode) {
		imageMode = mode;
	}

	public void image(PImage img, float x, float y) {
		image(img, x, y, img.width, img.height);
	}

	public void image(PImage img, float x, float y, float w, float h) {
		if (imageMode == PApplet.CENTER) {
			x -= w / 2;
			y -= h / 2;
		}
		canvas.drawBitmap(img.bitmap, null, new RectF(x, y, x + w, y + h), images);
	}

	public void translate(float x, float y) {
		canvas.translate(x, y);
	}

	public void rotate(float angle) {
		canvas.rotate((float) Math.toDegrees(angle));
	}

	public void textAlign(int alignX, int alignY) {
		fill.setTextAlign(alignX == PApplet.LEFT ? Paint.Align.LEFT
				: alignX == PApplet.RIGHT ? Paint.Align.RIGHT : Paint.Align.CENTER);
		textAlignY = alignY;
	}

	public void textSize(float size) {
		fill.setTextSize(size);
	}

	public void fill(int gray) {
		fill.setColor(Color.rgb(gray, gray, gray));
	}

	public void text(String str, float x, float y) {
		// Only CENTER moves the text here; Processing also aligns to TOP and BOTTOM.
		if (textAlignY == PApplet.CENTER) {
			y -= (fill.ascent() + fill.descent()) / 2;
		}
		canvas.drawText(str, x, y, fill);
	}

	/**
	 * Only the fill is drawn; Processing also strokes the outline in black by default.
	 */
	public void ellipse(float x, float y, float w, float h) {
		canvas.drawOval(new RectF(x - w / 2, y - h / 2, x + w / 2, y + h / 2), fill);
	}
}
