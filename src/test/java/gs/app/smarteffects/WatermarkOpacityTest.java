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
		BaseActivity.finalBitmap_temp = Bitmap.createBitmap(480, 320, Bitmap.Config.ARGB_8888);
		BaseActivity.finalBitmap_temp.eraseColor(Color.BLACK);
		Activity screen = Robolectric.buildActivity(Watermark.class).setup().get();
		EditText text = (EditText) screen.findViewById(R.id.waterMarkText);
		text.setText("WM");
		text.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));

		screen.findViewById(R.id.colorpicker).performClick();
		Dialog picker = ShadowDialog.getLatestDialog();
		((EditText) picker.findViewById(android.R.id.edit)).setText("#0000FF");
		picker.findViewById(android.R.id.button1).performClick();

		// the shown text, centred on the finger, is let go with its baseline starting over the
		// picture's point (100, 200)
		TextView moving = (TextView) screen.findViewById(R.id.moveable_textview);
		ImageView image = (ImageView) screen.findViewById(R.id.image);
		float scale = image.getImageMatrix().mapRadius(1);
		assertEquals(1.25f, scale, 0.01f);
		float[] at = { 100, 200 };
		image.getImageMatrix().mapPoints(at);
		int[] onScreen = new int[2];
		image.getLocationOnScreen(onScreen);
		float x = onScreen[0] + at[0] + moving.getWidth() / 2f;
		float y = onScreen[1] + at[1] + moving.getHeight() / 2f - moving.getBaseline();
		long t = SystemClock.uptimeMillis();
		moving.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		moving.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x, y, 0));
		moving.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));

		screen.findViewById(R.id.ok).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
		Bitmap result = BaseActivity.finalBitmap;
		// the text keeps the size it had over the picture
		float width = moving.getPaint().measureText("WM") / scale, size = moving.getTextSize() / scale;
		int blue = 0;
		for (int py = 0; py < 320; py++)
			for (int px = 0; px < 480; px++) {
				int c = result.getPixel(px, py);
				assertEquals(0, Color.red(c) + Color.green(c));
				if (Color.blue(c) > 128) {
					blue++;
					assertTrue(px >= 99 && px <= 100 + width + 1 && py <= 202 && py >= 200 - size);
				}
			}
		assertTrue(blue > 10);
	}

	@Test
	public void emptyWatermarkSavesNothing() {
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
