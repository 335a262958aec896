/*
 * Exercises the resize screen on a source bitmap handed in through BaseActivity's static fields. A
 * width typed and confirmed with Enter sets the height at the source's ratio, and OK sets
 * RESULT_OK and leaves the result in finalBitmap. A width, or a following height, past 1800 px
 * brings a toast and OK then neither finishes the screen nor sets a result. The slider tests touch
 * the seek bar at chosen points and check its progress and the output size.
 */
package gs.app.smartresize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.SeekBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import gs.app.smartimageeditor.BaseActivity;
import gs.photo.editor.R;

@RunWith(RobolectricTestRunner.class)
public class ResizeImageTest {

	/**
	 * Tests that change finalBitmap_temp build the screen again after the change.
	 */
	Activity screen;

	@Before
	public void open() {
		// A 200 by 100 source, ratio 2:1; finalBitmap is cleared so a refused OK can be seen to
		// leave it null.
		BaseActivity.finalBitmap_temp = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
		BaseActivity.finalBitmap = null;
		screen = Robolectric.buildActivity(ResizeImage.class).setup().get();
	}

	void typeWidth(String width) {
		EditText box = (EditText) screen.findViewById(R.id.width_editText);
		box.setText(width);
		box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
	}

	Bitmap ok() {
		screen.findViewById(R.id.ok).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
		return BaseActivity.finalBitmap;
	}

	@Test
	public void typedWidthKeepsTheRatio() {
		typeWidth("120");
		// 120 wide on a 200 by 100 source: 120 * 100 / 200 = 60.
		assertEquals("60", ((EditText) screen.findViewById(R.id.height_editText)).getText().toString());
		Bitmap result = ok();
		assertEquals(120, result.getWidth());
		assertEquals(60, result.getHeight());
	}

	@Test
	public void widthPast1800IsRefused() {
		typeWidth("2000");
		assertEquals("Maximum Width Limit is 1800px", ShadowToast.getTextOfLatestToast());
		screen.findViewById(R.id.ok).performClick();
		assertFalse(screen.isFinishing());
		assertEquals(null, BaseActivity.finalBitmap);
	}

	@Test
	public void heightFollowingTheWidthPast1800IsRefused() {
		BaseActivity.finalBitmap_temp = Bitmap.createBitmap(100, 1000, Bitmap.Config.ARGB_8888);
		screen = Robolectric.buildActivity(ResizeImage.class).setup().get();
		typeWidth("200");
		// Width 200 on a 100 by 1000 source makes the height 200 * 1000 / 100 = 2000, past 1800,
		// so the width alone is allowed but the pair is refused.
		assertEquals("Resolution is not supported! Minimum Supported Size is 10px. Maximum Supported size is 1800px",
				ShadowToast.getTextOfLatestToast());
		screen.findViewById(R.id.ok).performClick();
		assertFalse(screen.isFinishing());
	}

	/** The slider touched at x and let go there. */
	SeekBar slide(float x) {
		SeekBar bar = (SeekBar) screen.findViewById(R.id.resizeSeekBar);
		// Touches at mid-height so the point falls on the bar's track.
		float y = bar.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		return bar;
	}

	@Test
	public void backAtTheOriginalWidthGivesTheOriginal() {
		typeWidth("120");
		// Going back to 200 after 120 must give a 200-wide result taken from the source, not from
		// the 120 resize.
		typeWidth("200");
		assertEquals(200, ok().getWidth());

		screen = Robolectric.buildActivity(ResizeImage.class).setup().get();
		// A touch at the full width moves the bar to its end; a touch at half width brings it to
		// 150, the midpoint of 0..300, which maps back to the original 200 px.
		SeekBar bar = slide(screen.findViewById(R.id.resizeSeekBar).getWidth());
		assertEquals(150, slide(bar.getWidth() / 2f).getProgress());
		assertEquals(200, ok().getWidth());
	}

	@Test
	public void sliderAtItsEndQuadruplesTheSteps() {
		SeekBar bar = slide(screen.findViewById(R.id.resizeSeekBar).getWidth());
		// The far end of the bar is progress 300.
		assertEquals(300, bar.getProgress());
		// 150 steps of 4 px past the 200 px original, the height at the same ratio
		Bitmap result = ok();
		// 200 + 150 * 4 = 800 wide, and 800 / 2 = 400 high.
		assertEquals(800, result.getWidth());
		assertEquals(400, result.getHeight());
	}
}
