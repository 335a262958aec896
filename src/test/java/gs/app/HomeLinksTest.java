/*
 * Checks under Robolectric that tapping each of the four link buttons on the home activity starts
 * the right intent. Share must wrap a plain-text send in a chooser, and the other three must start
 * view intents on fixed pages. Each tap pops the next intent recorded by the activity's shadow, so
 * every tap is checked before the next button is clicked.
 */
package gs.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import gs.app.smartimageeditor.MainActivityNew;
import gs.photo.editor.R;

/** The home screen's Share, Rate, Like and Donate buttons. */
@RunWith(RobolectricTestRunner.class)
public class HomeLinksTest {

	static final String APP = "https://play.google.com/store/apps/details?id=gs.photo.editor";

	/**
	 * Returns the next intent the shadow recorded as started; if the click started nothing it is
	 * null, and the assertions that follow fail on it.
	 */
	Intent tap(Activity home, int id) {
		home.findViewById(id).performClick();
		return shadowOf(home).getNextStartedActivity();
	}

	void view(Intent started, String url) {
		assertEquals(Intent.ACTION_VIEW, started.getAction());
		assertEquals(Uri.parse(url), started.getData());
	}

	@Test
	public void shareOffersTheAppLinkAndTheOthersOpenTheirPages() {
		Activity home = Robolectric.buildActivity(MainActivityNew.class).setup().get();
		Intent chooser = tap(home, R.id.Share_editor_lay);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals("Share Image", chooser.getCharSequenceExtra(Intent.EXTRA_TITLE).toString());
		// The chooser carries the real send intent as its EXTRA_INTENT extra; its text must end
		// with a space and then the store link.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("text/plain", send.getType());
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith(" " + APP));

		view(tap(home, R.id.rate_us_lay), APP);
		view(tap(home, R.id.like_us_lay), "https://www.facebook.com/example.page");
		view(tap(home, R.id.donate_lay), "https://www.paypal.com/cgi-bin/webscr?cmd=_s-xclick&hosted_button_id=YOUR_BUTTON_ID");
	}
}
