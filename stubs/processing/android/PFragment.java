// Stand-in for Processing for Android's PFragment: the android.app.Fragment that starts a sketch
// in an activity, shows its main PGraphics and hands on touches and the activity's life.
package processing.android;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.graphics.Canvas;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import processing.core.PApplet;

public class PFragment extends Fragment {

	PApplet sketch;
	View surface;

	public PFragment(PApplet sketch) {
		this.sketch = sketch;
	}

	public void setView(View frame, Activity activity) {
		if (frame.getId() == View.NO_ID) {
			frame.setId(View.generateViewId());
		}
		activity.getFragmentManager().beginTransaction().add(frame.getId(), this).commit();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		surface = new Surface(getActivity());
		sketch.start(getActivity(), surface);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return surface;
	}

	@Override
	public void onResume() {
		super.onResume();
		sketch.onResume();
	}

	@Override
	public void onPause() {
		sketch.onPause();
		super.onPause();
	}

	@Override
	public void onStop() {
		sketch.onStop();
		super.onStop();
	}

	@Override
	public void onDestroy() {
		sketch.onDestroy();
		super.onDestroy();
	}

	// Shows the sketch's main PGraphics; touches become mouseX, mouseY and the mouse hooks.
	class Surface extends View {

		Surface(Context context) {
			super(context);
		}

		@Override
		protected void onDraw(Canvas canvas) {
			canvas.drawBitmap(sketch.g.getBitmap(), 0, 0, null);
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			// Moves only update mouseX and mouseY in this stub; Processing also calls
			// mouseDragged() for them.
			sketch.mouseX = (int) event.getX();
			sketch.mouseY = (int) event.getY();
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				sketch.mousePressed();
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				sketch.mouseReleased();
			}
			return true;
		}
	}
}
