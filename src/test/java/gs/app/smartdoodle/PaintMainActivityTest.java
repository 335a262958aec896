/*
 * Drives the doodle screen through its menu list: colour from a dialog of seek bars, stroke size
 * from a second list, the highlighter and line tools, undo, save and the gallery. Strokes are
 * synthetic touch sequences on the drawing view, found as the content frame's second child, and
 * results are read from its backing bitmap or from the PNG written to external storage. The
 * gallery test registers the editor tests' Media provider with no file path, so the picked photo
 * cannot be loaded.
 */
package gs.app.smartdoodle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;

import gs.app.smartimageeditor.HomeAndEditorTest;
import gs.photo.editor.R;

@RunWith(RobolectricTestRunner.class)
public class PaintMainActivityTest {

	/**
	 * Depth-first walk over child order, so the first SeekBar in the layout ends up at index 0.
	 */
	static void seekBars(View v, ArrayList<SeekBar> found) {
		if (v instanceof SeekBar)
			found.add((SeekBar) v);
		else if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				seekBars(((ViewGroup) v).getChildAt(i), found);
	}

	static void stroke(View canvas, float fromX, float toX, float y) {
		// Every event uses the current uptime as both down time and event time.
		long t = SystemClock.uptimeMillis();
		canvas.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, y, 0));
		// Moves every 20 px after the start; from 40 to 160 that is 60, 80 and so on up to 160,
		// and when toX is not reached exactly the up event covers the rest.
		for (float x = fromX + 20; x <= toX; x += 20)
			canvas.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x, y, 0));
		canvas.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, toX, y, 0));
	}

	/** The colour entry, the picker's hue bar to 240, blue, and OK. */
	static void chooseBlue(ListView menu) {
		// Position 0 of the menu is the colour entry.
		menu.performItemClick(menu.getChildAt(0), 0, 0);
		Dialog picker = ShadowDialog.getLatestDialog();
		ArrayList<SeekBar> bars = new ArrayList<SeekBar>();
		seekBars(picker.getWindow().getDecorView(), bars);
		bars.get(0).setProgress(240);
		// button1 is the dialog's positive button.
		picker.findViewById(android.R.id.button1).performClick();
	}

	@Test
	public void drawsInTheChosenColourAndSizeUndoesAndSaves() {
		// Mounted storage lets the save write its PNG under the external storage directory.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// The save's background work runs at once on the calling thread.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		PaintMainActivity paint = Robolectric.buildActivity(PaintMainActivity.class).setup().get();
		ListView menu = (ListView) paint.findViewById(R.id.menu_list);

		chooseBlue(menu);
		// size: 40 px
		menu.performItemClick(menu.getChildAt(1), 1, 1);
		((ListView) paint.findViewById(R.id.list)).performItemClick(null, 11, 11);

		// The drawing view is the content frame's second child.
		PaintMainActivity.MyView canvas = (PaintMainActivity.MyView) ((ViewGroup) paint
				.findViewById(android.R.id.content)).getChildAt(1);
		stroke(canvas, 40, 160, 100);
		assertEquals(Color.BLUE, canvas.getmBitmap().getPixel(100, 100));
		// A 40 px brush reaches 20 either side of y = 100, so 115 is inside the stroke and 125
		// outside.
		assertEquals(Color.BLUE, canvas.getmBitmap().getPixel(100, 115));
		assertEquals(0, canvas.getmBitmap().getPixel(100, 125));

		// Undo removes the only stroke, leaving the bitmap transparent (0) again.
		paint.findViewById(R.id.undo_menu_btn).performClick();
		assertEquals(0, canvas.getmBitmap().getPixel(100, 100));

		stroke(canvas, 40, 160, 60);
		paint.findViewById(R.id.save_menu_btn).performClick();
		// Lets the work the save posted to the main looper run, including the toast and finishing
		// the screen.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Image saved with success in Photo Editor Album", ShadowToast.getTextOfLatestToast());
		assertTrue(paint.isFinishing());
		// The first save is expected as image_0.png under DCIM/PhotoEditor.
		Bitmap saved = BitmapFactory.decodeFile(new File(Environment.getExternalStorageDirectory(),
				"DCIM/PhotoEditor/image_0.png").getPath());
		// drawn on the white page, which the PNG keeps
		assertEquals(Color.BLUE, saved.getPixel(100, 60));
		// y = 100 held the undone stroke, so only the white page shows there.
		assertEquals(Color.WHITE, saved.getPixel(100, 100));
		// the page, still shown until the screen is gone, still draws
		canvas.draw(new Canvas(Bitmap.createBitmap(canvas.getWidth(), canvas.getHeight(), Bitmap.Config.ARGB_8888)));
	}

	@Test
	public void highlighterKeepsHalfItsColourAndTheLineDrawsWhole() {
		// No colour chosen yet, so the first stroke uses the screen's starting colour.
		PaintMainActivity paint = Robolectric.buildActivity(PaintMainActivity.class).setup().get();
		ListView menu = (ListView) paint.findViewById(R.id.menu_list);
		PaintMainActivity.MyView canvas = (PaintMainActivity.MyView) ((ViewGroup) paint
				.findViewById(android.R.id.content)).getChildAt(1);
		stroke(canvas, 40, 160, 100); // red

		// highlighter, then blue from the picker, over the red line
		menu.performItemClick(menu.getChildAt(5), 5, 5);
		chooseBlue(menu);
		stroke(canvas, 40, 160, 100);
		// Half-strength blue over red gives about 128 in both red and blue, within 2.
		int mixed = canvas.getmBitmap().getPixel(100, 100);
		assertEquals(128, Color.red(mixed), 2);
		assertEquals(128, Color.blue(mixed), 2);

		menu.performItemClick(menu.getChildAt(2), 2, 2); // line
		stroke(canvas, 40, 160, 160);
		// After switching to line, blue is drawn at full strength.
		assertEquals(Color.BLUE, canvas.getmBitmap().getPixel(100, 160));
	}

	@Test
	public void photoWithoutAFilePathLeavesThePage() {
		// The provider then answers with no file path for the picked image.
		HomeAndEditorTest.Media.path = null;
		Robolectric.setupContentProvider(HomeAndEditorTest.Media.class, MediaStore.AUTHORITY);
		PaintMainActivity paint = Robolectric.buildActivity(PaintMainActivity.class).setup().get();
		ListView menu = (ListView) paint.findViewById(R.id.menu_list);
		menu.performItemClick(menu.getChildAt(6), 6, 6); // gallery
		((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.option_list)).performItemClick(null, 0, 0);
		// Returns the gallery intent's result with a media URI, as a picker would.
		shadowOf(paint).receiveResult(shadowOf(paint).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		// The missing path is reported with this toast.
		assertEquals("Failed to load the photo", ShadowToast.getTextOfLatestToast());
	}
}
