/*
 * Opens each editing tool directly with a "scale" extra, or the editor itself for save and share,
 * on a 40 x 30 gradient photo held in BaseActivity.finalBitmap_temp, then makes one choice and
 * presses OK. ok() reads the output from the static BaseActivity.finalBitmap, which setUp clears,
 * so a value there can only come from the tool under test. Async work runs inline and the main
 * looper is idled after each pick, so results are ready at once. Face detection is replaced by
 * OneFace in the red-eye tests, and seek bars are driven by setProgress or by touches mapped onto
 * their track.
 */
package gs.app.smarteffects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.FaceDetector;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.Arrays;

import gs.app.smartcoloradjustment.Adjustment;
import gs.app.smartimageeditor.BaseActivity;
import gs.app.smartimageeditor.Editor;
import gs.photo.editor.R;

/** Each tool opened as the editor opens it, a choice made and OK pressed. */
@RunWith(RobolectricTestRunner.class)
public class ToolScreensTest {

	static final int W = 40, H = 30;
	Bitmap photo;

	@Before
	public void setUp() {
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		photo = Bitmap.createBitmap(W, H, Bitmap.Config.ARGB_8888);
		for (int y = 0; y < H; y++)
			for (int x = 0; x < W; x++)
				photo.setPixel(x, y, Color.rgb(x * 6, y * 8, 100));
		BaseActivity.finalBitmap_temp = photo;
		BaseActivity.finalBitmap = null;
		// Reset before each test, since one test moves the face to 5.
		OneFace.x = 20;
	}

	Activity open(Class<? extends Activity> tool, String adjustmentType) {
		// Every tool gets "scale" true; adjustmentType is added only when given.
		Intent intent = new Intent().putExtra("scale", true);
		if (adjustmentType != null)
			intent.putExtra("adjustmentType", adjustmentType);
		return Robolectric.buildActivity(tool, intent).setup().get();
	}

	void pick(Activity a, int position) {
		ListView list = (ListView) a.findViewById(R.id.list);
		list.performItemClick(null, position, position);
		// Lets the work posted by the item click finish before OK is pressed.
		shadowOf(Looper.getMainLooper()).idle();
	}

	Bitmap ok(Activity a) {
		a.findViewById(R.id.ok).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		assertTrue(a.isFinishing());
		// The result comes back through the static field, not the result intent.
		return BaseActivity.finalBitmap;
	}

	/** The layer drawable scaled to the photo, as Frames and Overlay scale it. */
	Bitmap layer(Activity a, int id) {
		// Filtered scaling of the resource to the photo's 40 x 30.
		return Bitmap.createScaledBitmap(BitmapFactory.decodeResource(a.getResources(), id), W, H, true);
	}

	@Test
	public void savedImageIsSharedWithAChooser() {
		Intent intent = new Intent().putExtra("key", 3);
		Activity editor = Robolectric.buildActivity(Editor.class, intent).setup().get();
		editor.findViewById(R.id.save_menu_btn).performClick();
		// Idles so the save completes and BaseActivity.file_name names the written file.
		shadowOf(Looper.getMainLooper()).idle();
		File saved = new File(Environment.getExternalStorageDirectory(), "DCIM/PhotoEditor/" + BaseActivity.file_name);
		assertTrue(saved.isFile());

		editor.findViewById(R.id.share_menu_btn).performClick();
		Intent chooser = shadowOf(editor).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("image/*", send.getType());
		assertEquals(Uri.fromFile(saved), send.getParcelableExtra(Intent.EXTRA_STREAM));
	}

	@Test
	public void effectsGreyscale() {
		Activity a = open(ImageEffects.class, null);
		pick(a, 0); // GrayScale
		Bitmap out = ok(a);
		int c = photo.getPixel(30, 20), g = out.getPixel(30, 20);
		// Luma weights with rounding: 0.299 * 180 + 0.587 * 160 + 0.114 * 100 = 53.82 + 93.92 +
		// 11.4 = 159.14, so 159.
		assertEquals(Math.round(0.299f * Color.red(c) + 0.587f * Color.green(c) + 0.114f * Color.blue(c)), Color.red(g));
		assertEquals(Color.red(g), Color.green(g));
		assertEquals(Color.red(g), Color.blue(g));
		// The input photo is left unaltered.
		assertEquals(Color.rgb(180, 160, 100), photo.getPixel(30, 20));
	}

	@Test
	public void effectsVioletKeepsRedAndBlue() {
		Activity a = open(ImageEffects.class, null);
		pick(a, 11); // Voilet
		// Green is zeroed while red and blue are kept.
		assertEquals(Color.rgb(180, 0, 100), ok(a).getPixel(30, 20));
	}

	@Test
	public void framesDrawTheFrameOverThePhoto() {
		Activity a = open(Frames.class, null);
		pick(a, 0); // Black Border
		Bitmap out = ok(a), frame = layer(a, R.drawable.black_layer_cut);
		int opaque = 0, clear = 0;
		for (int y = 0; y < H; y++)
			for (int x = 0; x < W; x++) {
				int alpha = Color.alpha(frame.getPixel(x, y));
				// Only fully opaque and fully clear frame pixels are checked; blended edge pixels
				// are skipped.
				if (alpha == 255) {
					opaque++;
					assertEquals(frame.getPixel(x, y), out.getPixel(x, y));
				} else if (alpha == 0) {
					clear++;
					assertEquals(photo.getPixel(x, y), out.getPixel(x, y));
				}
			}
		// Both kinds must occur, or one of the two checks would never have run.
		assertTrue(opaque > 0 && clear > 0);
	}

	@Test
	public void overlayLightensThePhoto() {
		Activity a = open(Overlay.class, null);
		pick(a, 0); // Beep, a lighten overlay
		Bitmap out = ok(a), beep = layer(a, R.drawable.beep_screen);
		boolean changed = false;
		for (int y = 0; y < H; y++)
			for (int x = 0; x < W; x++) {
				int p = photo.getPixel(x, y), o = out.getPixel(x, y);
				// Where the overlay is fully clear, the photo comes through unchanged.
				if (Color.alpha(beep.getPixel(x, y)) == 0)
					assertEquals(p, o);
				// lighten never darkens a channel
				assertTrue(Color.red(o) >= Color.red(p) && Color.green(o) >= Color.green(p) && Color.blue(o) >= Color.blue(p));
				// At least one pixel must change, or the overlay had no effect.
				changed |= o != p;
			}
		assertTrue(changed);
	}

	@Test
	public void adjustmentBrightnessSlider() {
		Activity a = open(Adjustment.class, RuntimeEnvironment.getApplication().getString(R.string.adjustment_brightness_text));
		((SeekBar) a.findViewById(R.id.color_seekbar)).setProgress(150); // +50
		Bitmap out = ok(a);
		// Each channel rises by 50: (180, 160, 100) becomes (230, 210, 150).
		assertEquals(Color.rgb(230, 210, 150), out.getPixel(30, 20));
	}

	@Test
	public void sharpnessSliderAtTheTopSharpensMost() {
		// grey 100 beside grey 200: at weight 5 the dark side of the edge goes to 5*100 - 3*100 - 200 = 0
		BaseActivity.finalBitmap_temp = Bitmap.createBitmap(W, H, Bitmap.Config.ARGB_8888);
		BaseActivity.finalBitmap_temp.eraseColor(Color.rgb(100, 100, 100));
		for (int y = 0; y < H; y++)
			for (int x = W / 2; x < W; x++)
				BaseActivity.finalBitmap_temp.setPixel(x, y, Color.rgb(200, 200, 200));
		Activity a = open(Adjustment.class, RuntimeEnvironment.getApplication().getString(R.string.adjustment_sharpness_text));
		SeekBar bar = (SeekBar) a.findViewById(R.id.color_seekbar);
		tap(bar, 1f);
		// The right end of the track puts the bar at 10.
		assertEquals(10, bar.getProgress());
		Bitmap out = ok(a);
		// The last dark column, x = 19, borders the bright half, so at weight 5 it drops to 0.
		assertEquals(Color.rgb(0, 0, 0), out.getPixel(W / 2 - 1, 10));
		// x = 5 sees only 100s: 5 * 100 - 4 * 100 = 100, so flat areas keep their value.
		assertEquals(Color.rgb(100, 100, 100), out.getPixel(5, 10));
	}

	@Test
	public void flipHorizontalMirrorsLeftAndRight() {
		Activity a = open(FlipImage.class, null);
		a.findViewById(R.id.flip_h).performClick();
		Bitmap out = ok(a);
		// Column 0 trades places with column W - 1; rows are kept.
		assertEquals(photo.getPixel(0, 5), out.getPixel(W - 1, 5));
		assertEquals(photo.getPixel(W - 1, 29), out.getPixel(0, 29));
	}

	@Test
	public void rotateRightTurnsQuarterClockwise() {
		Activity a = open(RotateImage.class, null);
		a.findViewById(R.id.rotate_right).performClick();
		Bitmap out = ok(a);
		// A quarter turn swaps width and height.
		assertEquals(H, out.getWidth());
		assertEquals(W, out.getHeight());
		// Clockwise, the top-left goes to the top-right (H - 1, 0) and the bottom-right to the
		// bottom-left (0, W - 1).
		assertEquals(photo.getPixel(0, 0), out.getPixel(H - 1, 0));
		assertEquals(photo.getPixel(W - 1, H - 1), out.getPixel(0, W - 1));
	}

	/** A finger put down on the slider and lifted again at share of its track. */
	void tap(SeekBar bar, float share) {
		// Maps share 0..1 onto the track between the paddings; 0.5 is its middle.
		float x = bar.getPaddingLeft() + share * (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight());
		bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 1, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, x, 1, 0));
	}

	/** The screen's image view drawn again, as any redraw of the window draws it. */
	void redraw(Activity a) {
		// The canvas size does not matter; the draw itself must work with whatever bitmap the view
		// still holds.
		a.findViewById(R.id.image).draw(new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888)));
	}

	@Test
	public void rotateSliderTouchedWhereItIsKeepsItsImage() {
		// An immutable copy, so the tool has to work on a bitmap of its own.
		BaseActivity.finalBitmap_temp = photo.copy(Bitmap.Config.ARGB_8888, false); // decoded as a sample is
		Activity a = open(RotateImage.class, null);
		SeekBar bar = (SeekBar) a.findViewById(R.id.rotate_seekbar);
		tap(bar, 0.5f); // 0 degrees, nothing moved
		tap(bar, 0.5f);
		// Two taps at the middle leave the picture pixel for pixel as it was.
		assertTrue(photo.sameAs(ok(a)));
		// The input bitmap survives OK without being recycled.
		assertFalse(BaseActivity.finalBitmap_temp.isRecycled());

		a = open(RotateImage.class, null);
		bar = (SeekBar) a.findViewById(R.id.rotate_seekbar);
		tap(bar, 1f); // +180 degrees
		tap(bar, 1f); // touched again where it is
		redraw(a);
		Bitmap out = ok(a);
		// A half turn sends (0, 0) to (W - 1, H - 1) and (W - 1, 5) to (0, H - 6).
		assertEquals(photo.getPixel(0, 0), out.getPixel(W - 1, H - 1));
		assertEquals(photo.getPixel(W - 1, 5), out.getPixel(0, H - 6));
	}

	@Test
	public void aSecondChoiceLeavesTheShownResultDrawable() {
		// For each list tool a first choice is shown, a second is worked out, and the view is
		// redrawn, so the bitmap it still shows must remain usable.
		for (Class<? extends Activity> tool : Arrays.asList(ImageEffects.class, Frames.class, Overlay.class)) {
			Activity a = open(tool, null);
			pick(a, 0);
			((ListView) a.findViewById(R.id.list)).performItemClick(null, 1, 1); // worked out while 0 is shown
			redraw(a);
		}
		Activity a = open(RedEyeRemover.class, null);
		// Repair is pressed twice with a redraw between, and the final result must not be
		// recycled.
		a.findViewById(R.id.repair).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		a.findViewById(R.id.repair).performClick();
		redraw(a);
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(ok(a).isRecycled());
	}

	@Test
	public void stickerFlipBeforeAnyStickerIsPlacedClosesItsDialog() {
		Activity a = Robolectric.buildActivity(Stickers.class).setup().get();
		View options = a.findViewById(R.id.sticker_option_btn);
		// A down then up on the options button opens the options dialog.
		options.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		options.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 1, 1, 0));
		Dialog dialog = ShadowDialog.getLatestDialog();
		((ListView) dialog.findViewById(R.id.option_list)).performItemClick(null, 0, 0); // Flip
		assertFalse(dialog.isShowing());
		// The dialog closes and the screen stays open even with no sticker to flip.
		assertFalse(a.isFinishing());
	}

	/** The device's face detector finding one face, eyes 20px apart around (x,15). */
	@Implements(FaceDetector.class)
	public static class OneFace {
		/**
		 * Static so each test can place the face before the detector runs.
		 */
		static float x;
		@RealObject FaceDetector real;

		@Implementation
		protected int findFaces(Bitmap bitmap, FaceDetector.Face[] faces) {
			// Face gets no public constructor, so one is built by reflection and its private
			// fields set: midpoint (x, 15), eye distance 10, confidence 0.9.
			faces[0] = ReflectionHelpers.callConstructor(FaceDetector.Face.class,
					ReflectionHelpers.ClassParameter.from(FaceDetector.class, real));
			ReflectionHelpers.setField(faces[0], "mMidPointX", x);
			ReflectionHelpers.setField(faces[0], "mMidPointY", 15f);
			ReflectionHelpers.setField(faces[0], "mEyesDist", 10f);
			ReflectionHelpers.setField(faces[0], "mConfidence", 0.9f);
			// Reports one face; only faces[0] is filled, so the array must hold at least one slot.
			return 1;
		}
	}

	/** The red-eye screen's automatic repair, then OK. */
	Bitmap repaired() {
		Activity a = open(RedEyeRemover.class, null);
		a.findViewById(R.id.repair).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return ok(a);
	}

	@Test
	@Config(shadows = OneFace.class)
	public void redEyeClearsRedAroundTheEyesOnly() {
		int red = Color.rgb(220, 30, 40);
		photo.setPixel(15, 15, red); // eyes
		photo.setPixel(25, 15, red);
		photo.setPixel(20, 28, red); // lips, below the eye box
		Bitmap out = repaired();
		// Red drops to 35 while green 30 and blue 40 are kept inside the eye area.
		assertEquals(Color.rgb(35, 30, 40), out.getPixel(15, 15));
		assertEquals(Color.rgb(35, 30, 40), out.getPixel(25, 15));
		// The lip pixel at y = 28 lies outside the box around the eyes and stays red.
		assertEquals(red, out.getPixel(20, 28));
		// The pixel between the eyes is left as the photo had it.
		assertEquals(photo.getPixel(20, 15), out.getPixel(20, 15));
		// The source photo keeps its red, so the repair wrote to another bitmap.
		assertEquals(red, photo.getPixel(15, 15));
	}

	@Test
	@Config(shadows = OneFace.class)
	public void redEyeClearedOnAFaceAtThePicturesEdge() {
		OneFace.x = 5; // the eye box reaches past the left edge
		int red = Color.rgb(220, 30, 40);
		// With the midpoint at 5 and eyes 10 apart, the eyes sit at x = 0 and x = 10, the left one
		// on the picture's edge.
		photo.setPixel(0, 15, red);
		photo.setPixel(10, 15, red);
		Bitmap out = repaired();
		assertEquals(Color.rgb(35, 30, 40), out.getPixel(0, 15));
		assertEquals(Color.rgb(35, 30, 40), out.getPixel(10, 15));
	}
}
