/*
 * Opens the manual red-eye screen as the editor does, from its menu entry and then the Manual
 * option of a dialog, on a grey picture with two red circles. One tap is placed on the left eye
 * through the image view's fit-and-centre mapping, OK returns the result, and the editor's shown
 * bitmap is checked: the tapped eye turns black around its centre while the other stays red and
 * the grey nearby stays grey.
 */
package gs.app.smarteffects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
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

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import gs.app.smartimageeditor.BaseActivity;
import gs.app.smartimageeditor.Editor;
import gs.photo.editor.R;

@RunWith(RobolectricTestRunner.class)
public class ManualRedEyeRemoveTest {

	static final int GREY = Color.rgb(120, 120, 120);

	@Test
	public void tapClearsTheRedOfThatEyeOnly() {
		// 200 x 200 grey picture with two red eyes of radius 6 at (50,100) and (150,100)
		Bitmap picture = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
		picture.eraseColor(GREY);
		Canvas canvas = new Canvas(picture);
		Paint red = new Paint();
		red.setColor(Color.RED);
		// Radius 6, so the 7 x 7 square checked later (offsets -3 to 3) lies wholly inside each
		// eye.
		canvas.drawCircle(50, 100, 6, red);
		canvas.drawCircle(150, 100, 6, red);
		BaseActivity.finalBitmap_temp = picture;

		// the editor's red-eye entry, then Manual in its dialog
		Activity editor = Robolectric.buildActivity(Editor.class, new Intent().putExtra("key", 3)).setup().get();
		((ListView) editor.findViewById(R.id.menu_list_right)).performItemClick(null, 11, 11);
		Dialog dialog = ShadowDialog.getLatestDialog();
		((ListView) dialog.findViewById(R.id.option_list)).performItemClick(null, 1, 1);
		// Choosing an option closes the dialog before the screen starts.
		assertFalse(dialog.isShowing());
		ShadowActivity.IntentForResult started = shadowOf(editor).getNextStartedActivityForResult();
		assertEquals(ManualRedEyeRemove.class.getName(), started.intent.getComponent().getClassName());
		Activity screen = Robolectric.buildActivity(ManualRedEyeRemove.class, started.intent).setup().get();

		// a tap on the left eye, where the picture is fitted and centred in the view
		View image = screen.findViewById(R.id.image);
		// Example: a 300 x 400 view gives scale min(1.5, 2) = 1.5 and puts the left eye at (0 +
		// 75, 50 + 150) = (75, 200).
		float scale = Math.min(image.getWidth() / 200f, image.getHeight() / 200f);
		float x = (image.getWidth() - 200 * scale) / 2 + 50 * scale, y = (image.getHeight() - 200 * scale) / 2 + 100 * scale;
		image.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		// The up follows 50 ms later at the same spot, as a short tap.
		image.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, x, y, 0));
		screen.findViewById(R.id.ok).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
		assertTrue(BaseActivity.edit_save_flag);

		// The screen's result is passed back under the editor's own request.
		shadowOf(editor).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(screen).getResultIntent());
		Bitmap out = ((BitmapDrawable) ((ImageView) editor.findViewById(R.id.imageview)).getDrawable()).getBitmap();
		assertSame(BaseActivity.finalBitmap, out);
		for (int dy = -3; dy <= 3; dy++)
			for (int dx = -3; dx <= 3; dx++) {
				assertEquals(Color.BLACK, out.getPixel(50 + dx, 100 + dy));
				assertEquals(Color.RED, out.getPixel(150 + dx, 100 + dy));
			}
		// (50, 92) is 8 above the centre, beyond radius 6, and (100, 100) lies between the eyes,
		// so both stay grey.
		assertEquals(GREY, out.getPixel(50, 92));
		assertEquals(GREY, out.getPixel(100, 100));
	}
}
