/*
 * Robolectric tests of the Editor opened on a bundled sample drawable. A tool is checked the way
 * the editor launches it: a menu row is clicked and the intent started for result is captured. The
 * tool activity is built from that intent, and its result code and intent are fed back to the
 * editor with receiveResult. Dialog buttons and effects are followed by idling the main looper, so
 * posted work has finished before assertions run. The editor and tools share the picture through
 * static BaseActivity fields, which setUp clears.
 */
package gs.app.smartimageeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import gs.app.smarteffects.ImageEffects;
import gs.app.smarteffects.RotateImage;
import gs.photo.editor.R;

/** The editor opened on a sample as the home pager opens it: hint, menu, leaving, and a tool's Cancel. */
@RunWith(RobolectricTestRunner.class)
public class EditorScreenTest {

	@Before
	public void setUp() {
		// Runs AsyncTask work inline on the calling thread, so loading and effects complete before
		// the next statement. The statics are then reset so no picture or edit flag carries over
		// from another test.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		BaseActivity.finalBitmap_temp = BaseActivity.finalBitmap = null;
		BaseActivity.edit_save_flag = false;
	}

	Activity editor() {
		// The "sample" extra is the drawable's resource id written as a string; "key" 1 marks a
		// sample rather than a file.
		Intent sample = new Intent().putExtra("key", 1).putExtra("sample", "" + R.drawable.sample_1);
		return Robolectric.buildActivity(Editor.class, sample).setup().get();
	}

	Bitmap shown(Activity editor) {
		// Returns the bitmap object itself, so tests can compare it by identity with assertSame.
		return ((BitmapDrawable) ((ImageView) editor.findViewById(R.id.imageview)).getDrawable()).getBitmap();
	}

	/** The tool at this place of the editor's menu, opened as the editor opens it. */
	Activity open(Activity editor, int place, Class<? extends Activity> tool) {
		((ListView) editor.findViewById(R.id.menu_list_right)).performItemClick(null, place, place);
		// The editor must have started exactly this tool for result with the "scale" extra set to
		// true. The tool is then built from that same intent, so it sees the same extras.
		ShadowActivity.IntentForResult started = shadowOf(editor).getNextStartedActivityForResult();
		assertEquals(tool.getName(), started.intent.getComponent().getClassName());
		assertTrue(started.intent.getBooleanExtra("scale", false));
		return Robolectric.buildActivity(tool, started.intent).setup().get();
	}

	/** The tool's button pressed and its result handed back to the editor. */
	void close(Activity editor, Activity tool, int button) {
		tool.findViewById(button).performClick();
		// The tool's own intent serves as the request that receiveResult matches against the
		// pending start.
		shadowOf(editor).receiveResult(tool.getIntent(), shadowOf(tool).getResultCode(), shadowOf(tool).getResultIntent());
	}

	/** Effects opened from the menu, GrayScale picked, then button; the result goes back. */
	void effects(Activity editor, int button) {
		Activity tool = open(editor, 1, ImageEffects.class);
		((ListView) tool.findViewById(R.id.list)).performItemClick(null, 0, 0); // GrayScale
		shadowOf(Looper.getMainLooper()).idle();
		close(editor, tool, button);
	}

	void press(int button) {
		// Always acts on the most recent alert dialog, so it must be called right after the dialog
		// in question appears.
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void hintShowsOnTheFirstOpenOnly() {
		editor();
		AlertDialog hint = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(hint.isShowing());
		assertEquals("Hint", shadowOf(hint).getTitle().toString());
		// The hint lists three items. A second editor shows no new dialog, so the latest is still
		// this one, and that first-open state outlives the activity.
		assertEquals(3, hint.getListView().getAdapter().getCount());
		press(DialogInterface.BUTTON_POSITIVE);

		editor();
		assertSame(hint, ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void menuButtonHidesAndShowsTheTools() {
		Activity editor = editor();
		View tools = editor.findViewById(R.id.slidinglayout_right), button = editor.findViewById(R.id.editor_menu_btn);
		assertEquals(View.VISIBLE, tools.getVisibility());
		// each tool's word fits its row whole
		ListView list = (ListView) editor.findViewById(R.id.menu_list_right);
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView word = (TextView) list.getChildAt(i).findViewById(R.id.editor_menu_textView);
			// Each row's text, measured with its own paint, must fit inside the view's width minus
			// padding, and the view must end inside its row.
			assertTrue(word.getPaint().measureText(word.getText().toString()) <= word.getWidth() - word.getTotalPaddingLeft() - word.getTotalPaddingRight());
			assertTrue(word.getRight() <= list.getChildAt(i).getWidth());
		}
		button.performClick();
		assertEquals(View.GONE, tools.getVisibility());
		button.performClick();
		assertEquals(View.VISIBLE, tools.getVisibility());
	}

	@Test
	public void backAsksBeforeLeavingAnEditOnly() {
		Activity untouched = editor();
		// With no edit made, back finishes at once without asking.
		untouched.onBackPressed();
		assertTrue(untouched.isFinishing());

		Activity editor = editor();
		// Copies are compared because the shown bitmap may be changed in place or replaced.
		// GrayScale with OK must alter the colour sample's pixels.
		Bitmap before = shown(editor).copy(Bitmap.Config.ARGB_8888, false);
		effects(editor, R.id.ok);
		assertFalse(before.sameAs(shown(editor).copy(Bitmap.Config.ARGB_8888, false)));
		editor.onBackPressed();
		assertEquals("You have unsaved image, are you sure you want to go back to Main Menu?",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// Negative keeps the editor open; a second back followed by positive leaves.
		press(DialogInterface.BUTTON_NEGATIVE);
		assertFalse(editor.isFinishing());
		editor.onBackPressed();
		press(DialogInterface.BUTTON_POSITIVE);
		assertTrue(editor.isFinishing());
	}

	@Test
	public void cancelInAToolLeavesTheImageAsItWas() {
		Activity editor = editor();
		// Identity checks show the same bitmap is still shown and shared as finalBitmap after
		// Cancel. sameAs against the earlier copy shows its pixels are untouched.
		Bitmap image = shown(editor), before = image.copy(image.getConfig(), false);
		effects(editor, R.id.cancel);
		assertSame(image, shown(editor));
		assertSame(image, BaseActivity.finalBitmap);
		assertTrue(before.sameAs(image));
	}

	@Test
	public void rotateCancelledAfterTheSliderKeepsTheImage() {
		Activity editor = editor();
		Bitmap image = shown(editor);
		// Row 8 is Rotate. A right turn and a touch-down on the slider's middle precede Cancel,
		// and the shown bitmap must be the same object and still usable.
		Activity tool = open(editor, 8, RotateImage.class);
		tool.findViewById(R.id.rotate_right).performClick();
		View slider = tool.findViewById(R.id.rotate_seekbar);
		slider.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, slider.getWidth() / 2f, slider.getHeight() / 2f, 0));
		close(editor, tool, R.id.cancel);
		assertSame(image, shown(editor));
		assertFalse(image.isRecycled());
	}
}
