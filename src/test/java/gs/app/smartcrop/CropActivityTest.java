/*
 * Drives the crop screen as the editor launches it. setUp puts a striped bitmap in
 * BaseActivity.finalBitmap_temp, opens the editor, picks its crop entry, and builds CropActivity
 * from the captured intent. Touches are given in bitmap pixels and mapped into view coordinates by
 * the fitted scale and offsets, so the assertions speak in picture pixels. The result is fed back
 * to the editor with receiveResult and read from its image view, while the static finalBitmap,
 * finalBitmap_temp and edit_save_flag carry state between the two screens.
 */
package gs.app.smartcrop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import gs.app.smartimageeditor.BaseActivity;
import gs.app.smartimageeditor.Editor;
import gs.photo.editor.R;

/** Crop opened from the editor's menu, the rectangle dragged by touch, and the result back in the editor. */
@RunWith(RobolectricTestRunner.class)
public class CropActivityTest {

	/**
	 * Left to right, stripe i covers x from 50 * i to 50 * i + 49.
	 */
	static final int[] STRIPES = { Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW };
	Bitmap picture; // 200 x 100, four upright stripes 50 wide
	Activity editor;
	Intent cropIntent;
	CropActivity crop;
	View view;
	/**
	 * Fit scale and the view position of the picture's top-left corner; drag uses them to turn
	 * bitmap pixels into view coordinates.
	 */
	float scale, left, top;

	@Before
	public void setUp() {
		picture = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(picture);
		Paint paint = new Paint();
		for (int i = 0; i < 4; i++) {
			paint.setColor(STRIPES[i]);
			canvas.drawRect(i * 50, 0, i * 50 + 50, 100, paint);
		}
		BaseActivity.finalBitmap_temp = picture;
		editor = Robolectric.buildActivity(Editor.class, new Intent().putExtra("key", 3)).setup().get();
		// Cleared after the editor is built, so the tests can tell whether the crop screen set it.
		BaseActivity.edit_save_flag = false;
		ListView menu = (ListView) editor.findViewById(R.id.menu_list_right);
		menu.performItemClick(null, 7, 7); // Crop
		ShadowActivity.IntentForResult started = shadowOf(editor).getNextStartedActivityForResult();
		assertEquals(CropActivity.class.getName(), started.intent.getComponent().getClassName());
		// Request code 1 is the code under which the editor later receives the crop result.
		assertEquals(1, started.requestCode);
		cropIntent = started.intent;
		crop = Robolectric.buildActivity(CropActivity.class, cropIntent).setup().get();
		view = crop.findViewById(R.id.crop_view);
		// the picture is fitted and centred in the view
		scale = Math.min(view.getWidth() / 200f, view.getHeight() / 100f);
		left = (view.getWidth() - 200 * scale) / 2;
		top = (view.getHeight() - 100 * scale) / 2;
	}

	/** A one-finger drag between two points of the picture, in bitmap pixels. */
	void drag(float x0, float y0, float x1, float y1) {
		// Each bitmap point maps to (left + x * scale, top + y * scale); values outside 0..200 or
		// 0..100 give touches off the picture.
		float[] p = { left + x0 * scale, top + y0 * scale, left + x1 * scale, top + y1 * scale };
		// Down, one move and up, 10 ms apart; the single move carries the whole distance.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, p[0], p[1], 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, p[2], p[3], 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, p[2], p[3], 0));
	}

	Bitmap shownInEditor() {
		// Hands the crop screen's own result code and data to the editor, under the request
		// captured in setUp.
		shadowOf(editor).receiveResult(cropIntent, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
		ImageView image = (ImageView) editor.findViewById(R.id.imageview);
		return ((BitmapDrawable) image.getDrawable()).getBitmap();
	}

	@Test
	public void okReturnsThePixelsInsideTheRectangle() {
		// The rectangle starts an eighth in, at (25,12.5)-(175,87.5). Top and bottom edges pulled
		// past the picture stop at its edges; left and right edges are set on the green stripe;
		// then the rectangle is moved 50 to the right, onto the blue one.
		drag(100, 12.5f, 100, -20);
		drag(100, 87.5f, 100, 130);
		drag(25, 50, 55, 50);
		// Left edge at 55 and right edge at 95 leave a rectangle 40 wide, wholly on the green
		// stripe (50 to 99).
		drag(175, 50, 95, 50);
		// Grabbing it inside at 75 and dragging by +50 moves it to x 105 to 145, inside the blue
		// stripe (100 to 149).
		drag(75, 50, 125, 50);
		crop.findViewById(R.id.ok).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
		assertTrue(crop.isFinishing());
		assertTrue(BaseActivity.edit_save_flag);

		Bitmap out = shownInEditor();
		// The editor shows the crop result itself, which has become both finalBitmap and
		// finalBitmap_temp.
		assertSame(BaseActivity.finalBitmap, out);
		assertSame(out, BaseActivity.finalBitmap_temp);
		// 40 wide from the rectangle; the full 100 high because the top and bottom edges stopped
		// at 0 and 100.
		assertEquals(40, out.getWidth());
		assertEquals(100, out.getHeight());
		for (int y = 0; y < 100; y++)
			for (int x = 0; x < 40; x++)
				assertEquals(Color.BLUE, out.getPixel(x, y));
	}

	@Test
	public void cancelLeavesTheEditorsImageAlone() {
		// An edit is made first, so cancel is tested after the rectangle has changed.
		drag(25, 50, 80, 50);
		crop.findViewById(R.id.cancel).performClick();
		assertEquals(Activity.RESULT_CANCELED, shadowOf(crop).getResultCode());
		assertFalse(BaseActivity.edit_save_flag);

		// Cancel hands back the original picture object, with its stripes unchanged.
		assertSame(picture, shownInEditor());
		assertSame(picture, BaseActivity.finalBitmap_temp);
		assertSame(picture, BaseActivity.finalBitmap);
		assertEquals(200, picture.getWidth());
		for (int i = 0; i < 4; i++)
			assertEquals(STRIPES[i], picture.getPixel(i * 50 + 25, 50));
	}

	@Test
	public void closesAtOnceWithoutAnImage() {
		BaseActivity.finalBitmap_temp = null;
		// With no image in finalBitmap_temp, the crop screen finishes during setup.
		assertTrue(Robolectric.buildActivity(CropActivity.class, cropIntent).setup().get().isFinishing());
	}
}
