/*
 * Checks the saved-images gallery under Robolectric. The first test writes two PNGs into
 * DCIM/PhotoEditor on external storage, then checks the listing, the thumbnails, the fit of a
 * chosen image, deletion with the restart that follows it, and the hand-off of the remaining image
 * to the editor. The second test presses delete with nothing saved.
 */
package gs.app.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import gs.app.smartimageeditor.Editor;
import gs.photo.editor.R;

@RunWith(RobolectricTestRunner.class)
public class GalleryManagerTest {

	/**
	 * Writes a 30x20 bitmap in one colour as a lossless PNG, so every pixel of the decoded image
	 * has exactly that colour.
	 */
	File save(File folder, String name, int colour) throws Exception {
		Bitmap b = Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888);
		b.eraseColor(colour);
		File f = new File(folder, name);
		try (FileOutputStream out = new FileOutputStream(f)) {
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return f;
	}

	int shownColour(Activity gallery) {
		ImageView image = (ImageView) gallery.findViewById(R.id.image);
		// Pixel (5, 5) lies inside the 30x20 image, and since the file has a single colour, it
		// reads the same at any display scale.
		return ((BitmapDrawable) image.getDrawable()).getBitmap().getPixel(5, 5);
	}

	@Test
	public void listsShowsDeletesAndEdits() throws Exception {
		File folder = new File(Environment.getExternalStorageDirectory(), "DCIM/PhotoEditor");
		folder.mkdirs();
		File red = save(folder, "image_0.png", Color.RED), green = save(folder, "image_1.png", Color.GREEN);

		Activity gallery = Robolectric.buildActivity(GalleryManager.class).setup().get();
		ListView list = (ListView) gallery.findViewById(R.id.gallery_list);
		assertEquals(2, list.getAdapter().getCount());
		for (int i = 0; i < 2; i++) {
			ImageView thumb = (ImageView) list.getChildAt(i).findViewById(R.id.effect_imageView);
			// Each row's thumbnail must be 120 px wide although the source is only 30 px, so
			// thumbnails are scaled up to that size.
			assertEquals(120, ((BitmapDrawable) thumb.getDrawable()).getBitmap().getWidth());
		}

		// the first image dragged aside, then the second chosen: it shows fitted and centred
		ImageView image = (ImageView) gallery.findViewById(R.id.image);
		// A drag of (60, 100) moves the first image off centre; choosing another item must undo
		// this, which the centre checks below confirm.
		image.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 100, 0));
		image.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 160, 200, 0));
		image.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 160, 200, 0));
		// List order is not assumed: the name at position 1 is read back, and the expected colour
		// and the kept file follow from it.
		String tapped = (String) list.getAdapter().getItem(1);
		list.performItemClick(list.getChildAt(1), 1, 1);
		assertEquals(tapped.equals("image_0.png") ? Color.RED : Color.GREEN, shownColour(gallery));
		RectF shown = new RectF(0, 0, 30, 20);
		image.getImageMatrix().mapRect(shown);
		// Fitted means scaled by the smaller ratio; for example, a 300x400 view gives min(10, 20)
		// = 10, so the shown width must be 300, within 1 px.
		assertEquals(Math.min(image.getWidth() / 30f, image.getHeight() / 20f) * 30, shown.width(), 1);
		assertEquals(image.getWidth() / 2f, shown.centerX(), 1);
		assertEquals(image.getHeight() / 2f, shown.centerY(), 1);

		gallery.findViewById(R.id.delete_image_btn).performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling the main looper runs the work posted by the dialog click before the toast and the
		// files are checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("File Deleted", ShadowToast.getTextOfLatestToast());
		assertFalse(new File(folder, tapped).exists());
		File kept = tapped.equals("image_0.png") ? green : red;
		assertTrue(kept.exists());
		// After a delete the gallery starts itself again, and a fresh activity is built from that
		// intent to see a list of one.
		Intent again = shadowOf(gallery).getNextStartedActivity();
		assertEquals(GalleryManager.class.getName(), again.getComponent().getClassName());

		gallery = Robolectric.buildActivity(GalleryManager.class, again).setup().get();
		assertEquals(1, ((ListView) gallery.findViewById(R.id.gallery_list)).getAdapter().getCount());
		gallery.findViewById(R.id.edit_image_btn).performClick();
		Intent edit = shadowOf(gallery).getNextStartedActivity();
		assertEquals(Editor.class.getName(), edit.getComponent().getClassName());
		// The editor must receive key 4 and the kept file's full path as imagePath.
		assertEquals(4, edit.getIntExtra("key", 0));
		assertEquals(kept.getPath(), edit.getStringExtra("imagePath"));
	}

	@Test
	public void deleteWithNoSavedImagesDeletesNothing() {
		Activity gallery = Robolectric.buildActivity(GalleryManager.class).setup().get();
		gallery.findViewById(R.id.delete_image_btn).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("File Not Deleted", ShadowToast.getTextOfLatestToast());
		// With nothing to delete, the toast reports failure and the activity stays open instead of
		// restarting.
		assertFalse(gallery.isFinishing());
	}
}
