/*
 * Robolectric tests for the Watermark and Opacity screens, which take their input picture from the
 * static BaseActivity.finalBitmap_temp and leave their output in BaseActivity.finalBitmap. Each
 * test seeds the input and builds the activity. It then drives the screen through its views and
 * inspects the output bitmap after OK. The watermark tests type "WM", choose pure blue in the
 * colour dialog and place the text by touch. They then scan every pixel of the saved picture to
 * check that blue appears only in a box around the expected point.
 */
package gs.app.smarteffects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import gs.app.smartimageeditor.BaseActivity;
import gs.photo.editor.R;

@RunWith(RobolectricTestRunner.class)
public class WatermarkOpacityTest {

	/**
	 * The statics outlive a test, so each test starts from a 200×100 black input and no output; a
	 * finalBitmap left by an earlier test cannot satisfy a later assertion.
	 */
	@Before
	public void setUp() {
		Bitmap photo = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
		photo.eraseColor(Color.BLACK);
		BaseActivity.finalBitmap_temp = photo;
		BaseActivity.finalBitmap = null;
	}

	@Test
	@Config(qualifiers = "w400dp-h700dp-hdpi")
	public void watermarkIsDrawnWhereItIsDroppedOverThePicture() {
		Activity screen = blueWatermarkOverA480x320Picture();
		// the shown text, centred on the finger, is let go with its baseline starting over the
		// picture's point (100, 200)
		TextView moving = (TextView) screen.findViewById(R.id.moveable_textview);
		ImageView image = (ImageView) screen.findViewById(R.id.image);
		// The qualifiers give a 400dp hdpi width, which is 600 px; the picture is 480 px wide, so
		// the matrix scales by 600 / 480 = 1.25. The arithmetic below relies on that scale.
		assertEquals(1.25f, image.getImageMatrix().mapRadius(1), 0.01f);
		float[] at = { 100, 200 };
		// mapPoints rewrites the picture point in place as view pixels: (100, 200) becomes (125,
		// 250) plus whatever offset the matrix adds to centre the picture.
		image.getImageMatrix().mapPoints(at);
		int[] onScreen = new int[2];
		image.getLocationOnScreen(onScreen);
		// Adding half the text's width puts its left edge on the point when the text is centred on
		// the finger. Taking the baseline off the half height puts the baseline there instead of
		// the top edge.
		float x = onScreen[0] + at[0] + moving.getWidth() / 2f;
		float y = onScreen[1] + at[1] + moving.getHeight() / 2f - moving.getBaseline();
		// Passing true adds an ACTION_MOVE, so the gesture counts as a drag rather than a tap.
		touch(moving, x, y, true);
		assertDrawnOnlyAt(screen, 100, 200);
	}

	@Test
	@Config(qualifiers = "w400dp-h700dp-hdpi")
	public void watermarkTappedAwayFromItsCentreIsDrawnWhereItIsShown() {
		Activity screen = blueWatermarkOverA480x320Picture();
		TextView shown = (TextView) screen.findViewById(R.id.moveable_textview);
		ImageView image = (ImageView) screen.findViewById(R.id.image);
		int[] text = new int[2], onScreen = new int[2];
		shown.getLocationOnScreen(text);
		image.getLocationOnScreen(onScreen);
		// Finds the text's left edge and baseline relative to the image view, then maps them back
		// through the inverse matrix to picture pixels. The result is where the text appears to
		// sit on the picture.
		float[] at = { text[0] - onScreen[0], text[1] + shown.getBaseline() - onScreen[1] };
		Matrix inverse = new Matrix();
		image.getImageMatrix().invert(inverse);
		inverse.mapPoints(at);
		// The tap lands 2 px inside the text's top-right corner, far from its centre. No move is
		// sent, so the text should be drawn where it already appears and should not jump to the
		// finger.
		touch(shown, text[0] + shown.getWidth() - 2, text[1] + 2, false);
		assertDrawnOnlyAt(screen, Math.round(at[0]), Math.round(at[1]));
	}

	/**
	 * Replaces setUp's input with a 480×320 black picture and opens Watermark with "WM" typed.
	 * Pure blue is chosen through the colour dialog and confirmed with its positive button. Black
	 * ground and blue text mean a correct result has zero red and green in every pixel.
	 */
	private static Activity blueWatermarkOverA480x320Picture() {
		BaseActivity.finalBitmap_temp = Bitmap.createBitmap(480, 320, Bitmap.Config.ARGB_8888);
		BaseActivity.finalBitmap_temp.eraseColor(Color.BLACK);
		Activity screen = Robolectric.buildActivity(Watermark.class).setup().get();
		EditText text = (EditText) screen.findViewById(R.id.waterMarkText);
		text.setText("WM");
		// An Enter key-down follows the typed text, as when a user ends typing.
		text.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));

		screen.findViewById(R.id.colorpicker).performClick();
		// The colour picker opens as a dialog; getLatestDialog returns the newest one shown.
		Dialog picker = ShadowDialog.getLatestDialog();
		((EditText) picker.findViewById(android.R.id.edit)).setText("#0000FF");
		picker.findViewById(android.R.id.button1).performClick();
		return screen;
	}

	/**
	 * All events share one time and one point, so a move adds no displacement relative to the
	 * down.
	 */
	private static void touch(View view, float x, float y, boolean move) {
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		if (move)
			view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
	}

	/** The saved picture holds the blue text, at the size it had on screen, at (x, y) alone. */
	private static void assertDrawnOnlyAt(Activity screen, int x, int y) {
		// OK must finish with RESULT_OK and leave the drawn picture in finalBitmap.
		screen.findViewById(R.id.ok).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
		TextView moving = (TextView) screen.findViewById(R.id.moveable_textview);
		float scale = ((ImageView) screen.findViewById(R.id.image)).getImageMatrix().mapRadius(1);
		// Dividing on-screen sizes by the image scale gives them in picture pixels; at scale 1.25,
		// a text 50 px wide covers 40 picture pixels.
		float width = moving.getPaint().measureText("WM") / scale, size = moving.getTextSize() / scale;
		Bitmap result = BaseActivity.finalBitmap;
		int blue = 0;
		// The loop bounds match the 480×320 picture built by blueWatermarkOverA480x320Picture.
		for (int py = 0; py < 320; py++)
			for (int px = 0; px < 480; px++) {
				int c = result.getPixel(px, py);
				assertEquals(0, Color.red(c) + Color.green(c));
				// Only pixels with blue above half count as text. Each must fall within one pixel
				// of the text's left and right edges, no more than 2 px below the baseline, and no
				// higher than one text size above it.
				if (Color.blue(c) > 128) {
					blue++;
					assertTrue(px >= x - 1 && px <= x + width + 1 && py <= y + 2 && py >= y - size);
				}
			}
		// Requiring more than 10 such pixels stops an empty picture from passing the bounds check.
		assertTrue(blue > 10);
	}

	@Test
	public void emptyWatermarkSavesNothing() {
		// With no text typed, OK must keep the screen open and leave finalBitmap unset.
		Activity screen = Robolectric.buildActivity(Watermark.class).setup().get();
		screen.findViewById(R.id.ok).performClick();
		assertFalse(screen.isFinishing());
		assertNull(BaseActivity.finalBitmap);
	}

	@Test
	public void opacityReturnsTheChosenAlpha() {
		Activity screen = Robolectric.buildActivity(Opacity.class).setup().get();
		((SeekBar) screen.findViewById(R.id.color_seekbar)).setProgress(128);
		screen.findViewById(R.id.ok).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
		assertEquals(128, Color.alpha(BaseActivity.finalBitmap.getPixel(10, 10)));
	}
}
