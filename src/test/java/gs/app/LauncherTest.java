/*
 * Checks the launcher wiring and the home screen's sample pager. The first test resolves the
 * package's launch intent, builds the home activity from it, and compares three sampled pixels of
 * the pager's first page with the sample_1 drawable. The second test counts the package's launcher
 * entries.
 */
package gs.app;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import gs.app.smartimageeditor.MainActivityNew;
import gs.photo.editor.R;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

	@Test
	public void launcherIntentStartsHomeWithFirstSample() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// Resolves the activity the manifest marks as launcher; with none, launch is null and the
		// next line throws.
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		assertEquals(MainActivityNew.class.getName(), launch.getComponent().getClassName());

		Activity home = Robolectric.buildActivity(MainActivityNew.class, launch).setup().get();
		ViewPager pager = (ViewPager) home.findViewById(R.id.pager);
		assertEquals(13, pager.getAdapter().getCount());
		assertEquals(0, pager.getCurrentItem());
		ImageView first = null;
		// The pager can hold neighbour pages as children, so the page laid out at left 0 is taken
		// as the current page 0; if none is, first stays null and reading its drawable throws.
		for (int i = 0; i < pager.getChildCount(); i++) {
			if (pager.getChildAt(i).getLeft() == 0) {
				first = (ImageView) pager.getChildAt(i);
			}
		}
		// the first page shows sample_1: the same colours at the same relative places
		Bitmap shown = ((BitmapDrawable) first.getDrawable()).getBitmap();
		Bitmap sample = BitmapFactory.decodeResource(context.getResources(), R.drawable.sample_1);
		// Points are fractions of each bitmap's own size, so the check still holds if the shown
		// bitmap was scaled; for example, {0.5, 0.9} on a 200x100 sample reads pixel (100, 90).
		for (float[] at : new float[][] { { 0.1f, 0.1f }, { 0.5f, 0.9f }, { 0.8f, 0.6f } }) {
			assertEquals(sample.getPixel((int) (at[0] * sample.getWidth()), (int) (at[1] * sample.getHeight())),
					shown.getPixel((int) (at[0] * shown.getWidth()), (int) (at[1] * shown.getHeight())));
		}
	}

	@Test
	public void classicHomeIsASecondLauncherEntry() {
		Context context = RuntimeEnvironment.getApplication();
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(context.getPackageName());
		List<ResolveInfo> entries = context.getPackageManager().queryIntentActivities(main, 0);
		// Every activity in the package declaring MAIN with LAUNCHER is counted, so adding or
		// removing one breaks this.
		assertEquals(2, entries.size());
	}
}
