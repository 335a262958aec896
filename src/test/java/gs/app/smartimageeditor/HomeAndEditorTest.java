/*
 * Robolectric tests of the two home screens, MainActivityNew and MainActivity, handing images to
 * the Editor, and saving from it. Photos are written as real files under the emulated external
 * storage. The Media provider, registered under MediaStore.AUTHORITY, answers gallery queries with
 * the path in its static field, so a picked content URI resolves to a file. The editor is built
 * from the intent a home screen starts, after checking that it targets Editor. Saving is checked
 * by decoding the written file and by the paths handed to the media scanner. AsyncTasks run inline
 * and static BaseActivity state is cleared before each test.
 */
package gs.app.smartimageeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import gs.app.manager.GalleryManager;
import gs.app.smarteffects.FlipImage;
import gs.app.smarteffects.Stickers;
import gs.photo.editor.R;

/** The home screens, the image hand-off to the editor, and saving from it. */
@RunWith(RobolectricTestRunner.class)
public class HomeAndEditorTest {

	/**
	 * Root of the emulated external storage; photo() writes under it and the saved-file check
	 * looks under it.
	 */
	File storage = Environment.getExternalStorageDirectory();

	@Before
	public void setUp() {
		// AsyncTask work runs inline, and the shared picture and edit flag are reset so tests do
		// not see each other's images.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		BaseActivity.finalBitmap_temp = BaseActivity.finalBitmap = null;
		BaseActivity.edit_save_flag = false;
	}

	/**
	 * The device's media store: every row it is asked for is the photo at path. With no path it is
	 * a picker that names the photo but has no file path column.
	 */
	public static class Media extends ContentProvider {
		/**
		 * Set by each test before the provider is registered; null switches query to the picker
		 * form.
		 */
		public static String path;

		public boolean onCreate() { return true; }
		public Cursor query(Uri uri, String[] columns, String s, String[] a, String o) {
			// With a path, the cursor keeps the requested columns and its single row holds the
			// path alone, so a one-column projection gets the path. With none, the only column is
			// _display_name holding "beach.png".
			MatrixCursor cursor = new MatrixCursor(path != null ? columns : new String[] { "_display_name" });
			cursor.addRow(new Object[] { path != null ? path : "beach.png" });
			return cursor;
		}
		public String getType(Uri uri) { return "image/png"; }
		/**
		 * Writes do nothing, since the tests only read from the media store.
		 */
		public Uri insert(Uri uri, ContentValues v) { return null; }
		public int delete(Uri uri, String s, String[] a) { return 0; }
		public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
	}

	/**
	 * Writes a 60×40 bitmap of one colour, as JPEG for a ".jpg" name and PNG otherwise, at quality
	 * 100. The modification time is then set so tests can order photos by age.
	 */
	File photo(String path, int color, long modified) throws Exception {
		File file = new File(storage, path);
		file.getParentFile().mkdirs();
		Bitmap b = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
		b.eraseColor(color);
		FileOutputStream out = new FileOutputStream(file);
		b.compress(path.endsWith(".jpg") ? Bitmap.CompressFormat.JPEG : Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		file.setLastModified(modified);
		return file;
	}

	Activity editor(Intent started) {
		assertEquals(Editor.class.getName(), started.getComponent().getClassName());
		return Robolectric.buildActivity(Editor.class, started).setup().get();
	}

	Bitmap shown(Activity a, int id) {
		return ((BitmapDrawable) ((ImageView) a.findViewById(id)).getDrawable()).getBitmap();
	}

	void touch(View v, int action, float x, float y) {
		// Event time is 0 and each call sends a single event, so a gesture is built from separate
		// calls.
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
	}

	@Test
	public void sampleFromThePagerOpensInTheEditor() {
		Activity home = Robolectric.buildActivity(MainActivityNew.class).setup().get();
		ViewPager pager = (ViewPager) home.findViewById(R.id.pager);
		// The child whose left edge is 0 is the page currently in view, so only the visible sample
		// is clicked.
		for (int i = 0; i < pager.getChildCount(); i++)
			if (pager.getChildAt(i).getLeft() == 0)
				pager.getChildAt(i).performClick();
		Activity editor = editor(shadowOf(home).getNextStartedActivity());

		Bitmap sample = BitmapFactory.decodeResource(home.getResources(), R.drawable.sample_1);
		Bitmap image = shown(editor, R.id.imageview);
		// The editor must show the very bitmap stored in finalBitmap_temp, at the sample's full
		// width, with matching content at (200, 150).
		assertSame(BaseActivity.finalBitmap_temp, image);
		assertEquals(sample.getWidth(), image.getWidth());
		assertEquals(sample.getPixel(200, 150), image.getPixel(200, 150));
	}

	@Test
	public void photoPickedFromThePhoneGalleryOpensInTheEditor() throws Exception {
		Media.path = photo("Pictures/beach.png", Color.rgb(10, 200, 30), 0).getPath();
		Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
		Activity home = Robolectric.buildActivity(MainActivityNew.class).setup().get();

		home.findViewById(R.id.gal_lay).performClick();
		Intent pick = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// The gallery pick targets external images. The returned content URI is resolved by
		// Media.query to the file path.
		assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.getData());
		shadowOf(home).receiveResult(pick, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/external/images/media/7")));

		Intent started = shadowOf(home).getNextStartedActivity();
		// A file hand-off carries "key" 2 and the provider's path as "imagePath".
		assertEquals(2, started.getIntExtra("key", 0));
		assertEquals(Media.path, started.getStringExtra("imagePath"));
		Bitmap image = shown(editor(started), R.id.imageview);
		// PNG is lossless, so the decoded 60 px width and the centre colour at (30, 20) must match
		// exactly.
		assertEquals(60, image.getWidth());
		assertEquals(Color.rgb(10, 200, 30), image.getPixel(30, 20));
	}

	@Test
	public void photoWithoutAFilePathOpensNothing() {
		// Without a path column, both home screens must start nothing after the pick and show the
		// failure toast.
		Media.path = null;
		Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
		for (Class<? extends Activity> screen : java.util.Arrays.asList(MainActivityNew.class, MainActivity.class)) {
			Activity home = Robolectric.buildActivity(screen).setup().get();
			home.findViewById(R.id.gal_lay).performClick();
			shadowOf(home).receiveResult(shadowOf(home).getNextStartedActivity(), Activity.RESULT_OK,
					new Intent().setData(Uri.parse("content://media/external/images/media/7")));
			assertNull(shadowOf(home).getNextStartedActivity());
			assertEquals("Failed to open Image", ShadowToast.getTextOfLatestToast());
		}
	}

	@Test
	public void classicHomeShowsTheNewestCameraPhotoWhileChecked() throws Exception {
		// Two JPEGs in DCIM/Camera, the red one newer (2,000,000 ms against 1,000,000 ms). JPEG is
		// lossy, so colours are compared with near.
		photo("DCIM/Camera/old.jpg", Color.BLUE, 1000000L);
		File newest = photo("DCIM/Camera/new.jpg", Color.RED, 2000000L);
		Activity first = Robolectric.buildActivity(MainActivity.class).setup().get();
		CheckBox box = (CheckBox) first.findViewById(R.id.recent_images_checkbox);
		// The box starts unchecked with no red photo shown; checking it shows the newest photo.
		assertFalse(box.isChecked());
		assertFalse(near(Color.RED, shown(first, R.id.recent_imageview).getPixel(5, 5)));
		box.performClick();
		assertTrue(near(Color.RED, shown(first, R.id.recent_imageview).getPixel(5, 5)));

		// the box is remembered
		Activity home = Robolectric.buildActivity(MainActivity.class).setup().get();
		// A fresh MainActivity reads the box as checked and shows the newest photo again. Tapping
		// the photo hands its path to the editor with "key" 2.
		assertTrue(((CheckBox) home.findViewById(R.id.recent_images_checkbox)).isChecked());
		assertTrue(near(Color.RED, shown(home, R.id.recent_imageview).getPixel(5, 5)));
		home.findViewById(R.id.recent_imageview).performClick();
		Intent started = shadowOf(home).getNextStartedActivity();
		assertEquals(2, started.getIntExtra("key", 0));
		assertEquals(newest.getPath(), started.getStringExtra("imagePath"));
	}

	@Test
	public void editedImageIsSavedAndTheSavedImagesButtonOpensTheGallery() {
		Activity home = Robolectric.buildActivity(MainActivity.class).setup().get();
		home.findViewById(R.id.sample_imageView1).performClick();
		Activity editor = editor(shadowOf(home).getNextStartedActivity());
		Bitmap sample = BaseActivity.finalBitmap_temp;
		// a point on the ground and its mirror image on the disc
		int w = sample.getWidth(), h = sample.getHeight(), left = sample.getPixel(w / 4, h / 2), right = sample.getPixel(w - 1 - w / 4, h / 2);

		// save before any edit is refused
		editor.findViewById(R.id.save_menu_btn).performClick();
		assertEquals("First Edit the Image", ShadowToast.getTextOfLatestToast());

		ListView menu = (ListView) editor.findViewById(R.id.menu_list_right);
		// Row 5 is Flip. The flip tool is built from the started intent, flipped horizontally and
		// confirmed, and its result is passed back.
		menu.performItemClick(null, 5, 5); // Flip
		Intent flipIntent = shadowOf(editor).getNextStartedActivity();
		Activity flip = Robolectric.buildActivity(FlipImage.class, flipIntent).setup().get();
		flip.findViewById(R.id.flip_h).performClick();
		flip.findViewById(R.id.ok).performClick();
		shadowOf(editor).receiveResult(flipIntent, shadowOf(flip).getResultCode(), shadowOf(flip).getResultIntent());

		editor.findViewById(R.id.save_menu_btn).performClick();
		// Idling lets the save finish and post its success toast.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Image saved with success in Photo Editor Album", ShadowToast.getTextOfLatestToast());
		// The file name comes from the static BaseActivity.file_name, under DCIM/PhotoEditor.
		File saved = new File(storage, "DCIM/PhotoEditor/" + BaseActivity.file_name);
		assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(saved.getPath()));
		Bitmap read = BitmapFactory.decodeFile(saved.getPath());
		assertEquals(w, read.getWidth());
		assertEquals(h, read.getHeight());
		// The saved file keeps the sample's size and holds the two samples swapped. near allows
		// for loss from re-encoding.
		assertTrue(near(right, read.getPixel(w / 4, h / 2)));
		assertTrue(near(left, read.getPixel(w - 1 - w / 4, h / 2)));

		home.findViewById(R.id.edit_gal_lay).performClick();
		// With a saved image on disk, the button opens GalleryManager.
		assertEquals(GalleryManager.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

		// with the saved image deleted again there is nothing to show
		assertTrue(saved.delete());
		// Once the file is deleted the button starts nothing and explains why in a toast.
		home.findViewById(R.id.edit_gal_lay).performClick();
		assertNull(shadowOf(home).getNextStartedActivity());
		assertEquals("Currently you have no Image to Display", ShadowToast.getTextOfLatestToast());
	}

	/**
	 * Each of red, green and blue must differ by less than 12 out of 255, and alpha is ignored;
	 * (250, 0, 0) is near pure red, a difference of 5.
	 */
	static boolean near(int a, int b) {
		return Math.abs(Color.red(a) - Color.red(b)) < 12 && Math.abs(Color.green(a) - Color.green(b)) < 12
				&& Math.abs(Color.blue(a) - Color.blue(b)) < 12;
	}

	@Test
	@Config(qualifiers = "w480dp-h800dp")
	public void stickerMovedAndSavedIsDrawnOnThePhoto() {
		Intent sample = new Intent().putExtra("key", 1).putExtra("sample", "" + R.drawable.sample_1);
		Activity editor = Robolectric.buildActivity(Editor.class, sample).setup().get();
		// A copy is kept because finalBitmap_temp may be changed by the sticker screen.
		Bitmap photo = BaseActivity.finalBitmap_temp.copy(Bitmap.Config.ARGB_8888, false);
		((ListView) editor.findViewById(R.id.menu_list_right)).performItemClick(null, 0, 0); // Stickers
		Intent stickersIntent = shadowOf(editor).getNextStartedActivityForResult().intent;
		Activity stickers = Robolectric.buildActivity(Stickers.class, stickersIntent).setup().get();

		View button = stickers.findViewById(R.id.sticker_btn);
		// The sticker button is pressed by a touch down and up rather than a click.
		touch(button, MotionEvent.ACTION_DOWN, 1, 1);
		touch(button, MotionEvent.ACTION_UP, 1, 1);
		((ListView) stickers.findViewById(R.id.list)).performItemClick(null, 0, 0); // Hats & Caps
		ListView hats = (ListView) stickers.findViewById(R.id.list_sticker);
		// Builds row 0 of the sticker list through its adapter and clicks its first image to pick
		// the hat.
		hats.getAdapter().getView(0, null, hats).findViewById(R.id.sticker_imageview1).performClick();

		// drag the hat from the corner so that its top left lands on (100, 100) of the photo
		ImageView overlay = (ImageView) stickers.findViewById(R.id.overlay_image);
		View image = stickers.findViewById(R.id.image);
		// The photo is centred in the view, so its left edge is (view width - photo width) / 2, in
		// integer division; a 720 px view and a 400 px photo give 160, plus 100 gives 260. The
		// drag assumes the photo is drawn unscaled and the hat starts at the view's corner.
		float dx = (image.getWidth() - photo.getWidth()) / 2 + 100, dy = (image.getHeight() - photo.getHeight()) / 2 + 100;
		touch(overlay, MotionEvent.ACTION_DOWN, 5, 5);
		touch(overlay, MotionEvent.ACTION_MOVE, 5 + dx, 5 + dy);
		touch(overlay, MotionEvent.ACTION_UP, 5 + dx, 5 + dy);

		stickers.findViewById(R.id.ok).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Activity.RESULT_OK, shadowOf(stickers).getResultCode());
		// The result intent is empty; the edited picture reaches the editor through the static
		// fields.
		shadowOf(editor).receiveResult(stickersIntent, Activity.RESULT_OK, new Intent());

		Bitmap result = shown(editor, R.id.imageview), hat = BitmapFactory.decodeResource(stickers.getResources(), R.drawable.hat);
		assertEquals(photo.getWidth(), result.getWidth());
		// The hat's pixel (32, 32) must land at photo point (132, 132), which is 100 + 32 on each
		// axis. A point far from the hat at (300, 250) must be unchanged.
		assertEquals(hat.getPixel(32, 32), result.getPixel(132, 132));
		assertNotEquals(photo.getPixel(132, 132), result.getPixel(132, 132));
		assertEquals(photo.getPixel(300, 250), result.getPixel(300, 250));
	}

	@Test
	public void whatsNewShowsOnceAndBackAsksBeforeExit() {
		Activity home = Robolectric.buildActivity(MainActivityNew.class).setup().get();
		AlertDialog news = ShadowAlertDialog.getLatestAlertDialog();
		// The What's New dialog lists four items, and a second home screen shows no new dialog.
		assertTrue(news.isShowing());
		assertEquals("What's New", shadowOf(news).getTitle().toString());
		assertEquals(4, news.getListView().getAdapter().getCount());
		news.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		Activity again = Robolectric.buildActivity(MainActivityNew.class).setup().get();
		assertSame(news, ShadowAlertDialog.getLatestAlertDialog());

		// Back opens an exit dialog where negative keeps the screen. The cross button opens it
		// again, and positive finishes.
		again.onBackPressed();
		AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
		exit.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(again.isFinishing());
		again.findViewById(R.id.cross_imageview).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(again.isFinishing());
	}
}
