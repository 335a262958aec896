/*
 * Drives the editor's image view with synthetic touch events to check that the zoom button turns
 * pinch zoom off and on. event builds a MotionEvent with one pointer per offset, all on a
 * horizontal line through the given centre. pinchOut sends a full down, pointer-down, move,
 * pointer-up and up sequence, then reads the horizontal scale from the image matrix.
 */
package gs.app.imageviewhelperclasses;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Matrix;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.MotionEvent.PointerCoords;
import android.view.MotionEvent.PointerProperties;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import gs.app.smartimageeditor.Editor;
import gs.photo.editor.R;

@RunWith(RobolectricTestRunner.class)
public class EditorZoomTest {

	/**
	 * Each offset becomes a pointer whose id is its index, placed at (cx + dx, cy); the pointer
	 * count is the number of offsets, so the single-finger DOWN and UP are built with one offset.
	 */
	static MotionEvent event(int action, float cx, float cy, float... dxs) {
		PointerProperties[] props = new PointerProperties[dxs.length];
		PointerCoords[] coords = new PointerCoords[dxs.length];
		for (int i = 0; i < dxs.length; i++) {
			props[i] = new PointerProperties();
			props[i].id = i;
			coords[i] = new PointerCoords();
			coords[i].x = cx + dxs[i];
			coords[i].y = cy;
		}
		long t = SystemClock.uptimeMillis();
		return MotionEvent.obtain(t, t, action, dxs.length, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	/** Two fingers on the picture's centre move from 40 px apart to 80 px apart. */
	static float pinchOut(ImageView view) {
		float cx = view.getWidth() / 2f, cy = view.getHeight() / 2f;
		view.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, cx, cy, -20));
		// Pointer index 1 is shifted into the action's index bits, marking the second finger as
		// the one going down or, below, up.
		view.dispatchTouchEvent(event(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), cx, cy, -20, 20));
		// The spread grows from 40 to 80 px, a scale factor of 2, which is why the enabled cases
		// expect twice the fitted scale.
		view.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, cx, cy, -40, 40));
		view.dispatchTouchEvent(event(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), cx, cy, -40, 40));
		view.dispatchTouchEvent(event(MotionEvent.ACTION_UP, cx, cy, -40));
		return scale(view);
	}

	static float scale(ImageView view) {
		float[] m = new float[9];
		view.getImageMatrix().getValues(m);
		return m[Matrix.MSCALE_X];
	}

	@Test
	public void zoomButtonTurnsPinchZoomOffAndOn() {
		// Opens the editor on the sample_1 drawable, passing its resource id as a string together
		// with key 1.
		Intent sample = new Intent().putExtra("key", 1).putExtra("sample", "" + R.drawable.sample_1);
		Activity editor = Robolectric.buildActivity(Editor.class, sample).setup().get();
		ImageView view = (ImageView) editor.findViewById(R.id.imageview);
		float fitted = scale(view);
		assertEquals(2 * fitted, pinchOut(view), 1e-4);

		editor.findViewById(R.id.zoom_btn).performClick();
		assertEquals("Zoom Disabled", ShadowToast.getTextOfLatestToast());
		// Turning zoom off must return the matrix to the fitted scale, and a pinch must then leave
		// it there.
		assertEquals(fitted, scale(view), 1e-4);
		assertEquals(fitted, pinchOut(view), 1e-4);

		editor.findViewById(R.id.zoom_btn).performClick();
		assertEquals("Zoom Enabled", ShadowToast.getTextOfLatestToast());
		assertEquals(2 * fitted, pinchOut(view), 1e-4);
	}
}
