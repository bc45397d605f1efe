/*
 * Builds an empty FrameLayout as the activity's whole content and hands a new Lightmeter sketch to
 * a PFragment, which places itself in that frame and runs the sketch there.
 */
package net.zenbemex.lightmeter;

import android.app.Activity;
import android.os.Bundle;
import android.widget.FrameLayout;

import processing.android.PFragment;

/**
 * Starts the sketch as Processing for Android apps start: PFragment puts it into the frame.
 */
public class MainActivity extends Activity {

	Lightmeter sketch;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FrameLayout frame = new FrameLayout(this);
		setContentView(frame);

		sketch = new Lightmeter();
		PFragment fragment = new PFragment(sketch);
		fragment.setView(frame, this);
	}
}
