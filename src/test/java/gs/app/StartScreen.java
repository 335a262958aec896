/*
 * One test that also serves as a runner for the app. The qualifiers give a 400x700 dp screen at
 * hdpi, so the decor view is laid out at a fixed 600x1050 px before it is drawn and saved.
 */
package gs.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the program: the launcher activity resolved from the manifest, started under Robolectric the way Android
 * starts it, and its first screen written to target/home-screen.png. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h700dp-hdpi")
public class StartScreen {

	@SuppressWarnings("unchecked")
	@Test
	public void start() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		// The class comes from the launch intent, so the run follows whichever activity the
		// manifest marks as launcher; the unchecked cast is why the warning is suppressed.
		Class<? extends Activity> home = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
		Activity activity = Robolectric.buildActivity(home, launch).setup().get();
		// Runs tasks posted to the main looper during setup, so their effects show up in the drawn
		// screen.
		ShadowLooper.idleMainLooper();

		View root = activity.getWindow().getDecorView();
		// createBitmap throws on a zero width or height, so the decor view must already have been
		// laid out by setup.
		Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(shot));
		// The relative path resolves against the working directory; if the target folder is
		// missing, FileOutputStream throws.
		File out = new File("target/home-screen.png");
		try (FileOutputStream stream = new FileOutputStream(out)) {
			shot.compress(Bitmap.CompressFormat.PNG, 100, stream);
		}
		System.out.println("Started " + home.getName() + "; first screen: " + out.getAbsolutePath());
	}
}
