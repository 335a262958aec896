/*
 * Lets the user pick one of thirty named overlays from a list and blend it onto the inherited
 * working bitmap finalBitmap_temp. Each list tap starts an ApplyOverlayAsync that clears the
 * previous overlay bitmaps, decodes the chosen drawable, scales it to the working bitmap's size
 * and blends the two with one of the Util blend functions. The blend result is stored in the
 * processed field and shown in the image view. OK copies processed, or the untouched working
 * bitmap, into the inherited finalBitmap and returns RESULT_OK. Cancel and Back return
 * RESULT_CANCELED. The three bitmap fields are shared between the background task, the UI-thread
 * callbacks and onSaveClicked.
 */
package gs.app.smarteffects;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import gs.app.adapter.EffectsAdapter;
import gs.app.imageviewhelperclasses.GenericView;
import gs.app.manager.BitmapManager;
import gs.app.slidingmenu.SlidingMenu;
import gs.app.smartimageeditor.BaseActivity;
import gs.app.smartpreferences.DataPreference;
import gs.app.utilities.Util;
import gs.photo.editor.R;

import java.util.ArrayList;

/**
 * Screen started for a result by the editor; it reads and writes the bitmaps and flags inherited
 * from BaseActivity rather than passing them through the intent.
 */
public class Overlay extends BaseActivity {

	private GenericView mImageView;
	/**
	 * overlayBitmap is the decoded drawable at its own size, overlay is that drawable stretched to
	 * the working bitmap's size, and processed is the blended output; all three are replaced by
	 * each task run and reset to null by clearBitmaps.
	 */
	private Bitmap processed, overlayBitmap, overlay;
	boolean mWaitingToPick;
	private DisplayMetrics metrics;
	private SlidingMenu menu;
	// decoding threads cancelled when the activity pauses
	private final BitmapManager.ThreadSet mDecodingThreads = new BitmapManager.ThreadSet();
	/**
	 * Holds one entry per overlay, built from a fixed base number plus the overlay's index; it
	 * runs parallel to overlay_list_text, so index i in both lists refers to the same overlay.
	 */
	private ArrayList<String> overlay_list = null;
	/**
	 * Display labels, which double as the keys that doInBackground matches with equals.
	 */
	private ArrayList<String> overlay_list_text = null;
	private EffectsAdapter overlay_adapter = null;

	@Override
	public void onCreate(Bundle icicle) {

		// Any exception during setup only shows a toast and prints the trace; the activity then
		// stays open in whatever state setup reached.
		try {
			super.onCreate(icicle);
			// Must run before setContentView, since Android rejects window feature requests once
			// content has been set.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.imageeffects);
			RelativeLayout main_layout = (RelativeLayout) findViewById(R.id.effect_main_layout);
			DataPreference appPrefs = new DataPreference(
					getApplicationContext());
			// Takes the screen background colour from the saved preferences so it matches the rest
			// of the app.
			main_layout.setBackgroundColor(appPrefs.getColor());
			// Sets the entry animation; finish() sets the matching exit animation.
			this.overridePendingTransition(R.anim.righttoleft,
					R.anim.lefttoright);
			setAds();
			mImageView = (GenericView) findViewById(R.id.image);
			mImageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

			// Without a working bitmap there is nothing to blend, so the activity closes at once;
			// with no setResult call, the caller receives Android's default RESULT_CANCELED.
			if (finalBitmap_temp != null) {

				// Hide Status Bar
				getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
				
				// Cancel leaves finalBitmap untouched and reports RESULT_CANCELED, so any blended
				// result is never handed back.
				findViewById(R.id.cancel).setOnClickListener(
						new View.OnClickListener() {

							@Override
							public void onClick(View v) {

								Intent returnIntent = new Intent();
								setResult(RESULT_CANCELED, returnIntent);
								finish();
							}
						});

				// OK delegates to onSaveClicked, which chooses between the blended and the
				// original bitmap.
				findViewById(R.id.ok).setOnClickListener(
						new View.OnClickListener() {

							@Override
							public void onClick(View v) {

								onSaveClicked();
							}
						});

				menu = new SlidingMenu(this);
				menu.setMenu("effects");

				metrics = new DisplayMetrics();
				getWindowManager().getDefaultDisplay().getMetrics(metrics);

				((TextView) findViewById(R.id.title))
						.setText(R.string.editor_overlay_text);

				// These labels must match the strings tested in doInBackground exactly, because a
				// tap passes the label text itself as the task's tag.
				String[] overlay_text = new String[] { "Beep", "Bocea",
						"Bubble", "Burn", "Cyborg", "Divine", "Focal", "Foggy",
						"Gaze", "Glitter", "Kryptonite", "Leak", "Local",
						"Metal", "Morning", "Paint", "Rain", "Rainbow",
						"Redrum", "Scratches", "Shine", "Stop", "Street",
						"Stripe", "Shading", "Trails", "Twinkle", "Vignette",
						"Wave", "Worn" };

				overlay_list = new ArrayList<String>();
				overlay_list_text = new ArrayList<String>();

				// Builds both lists in the same order, so positions line up: for example, i = 2
				// adds "Bubble" to the labels and the base plus 2, as a decimal string, to
				// overlay_list.
				for (int i = 0; i < overlay_text.length; i++) {

					// The string concatenation turns the int sum into a String, the type the
					// adapter's list holds.
					overlay_list.add(2130837863 + i + "");
					overlay_list_text.add(overlay_text[i]);

				}

				// The adapter receives the labels and the id strings as parallel lists, plus the
				// "overlay" key that selects its mode.
				overlay_adapter = new EffectsAdapter(this, R.id.image,
						overlay_list_text, overlay_list, "overlay");

				overlay_adapter.setNotifyOnChange(true);
				final ListView overlay_listview = (ListView) findViewById(R.id.list);
				overlay_listview.setAdapter(overlay_adapter);
				overlay_listview
						.setOnItemClickListener(new AdapterView.OnItemClickListener() {

							public void onItemClick(AdapterView<?> arg0,
									View arg1, int position, long id) {

								// Each tap creates a fresh task, because an AsyncTask instance can
								// be executed only once; the task receives the label at the tapped
								// position, not the position itself.
								new ApplyOverlayAsync(overlay_list_text.get(position)).execute((Object) null);

							}
						});

				// Shows the unblended working bitmap until the user chooses an overlay.
				mImageView.setImageBitmapResetBase(finalBitmap_temp, true);

			} else {
				finish();
			}

		} catch (Exception ex) {
			Toast.makeText(getApplicationContext(),
					"Error Occured. Please try again later!", Toast.LENGTH_SHORT)
					.show();
			ex.printStackTrace();
		}
	}

	/*
	 * ASYNC TASK TO APPLY FILTER
	 */
	public class ApplyOverlayAsync extends AsyncTask {

		/**
		 * Label of the chosen overlay; it selects the drawable and the blend function in
		 * doInBackground.
		 */
		private String tag;

		public ApplyOverlayAsync(String tag) {
			this.tag = tag;
		}

		@Override
		protected void onPreExecute() {

			// Runs on the UI thread before the background work, so the progress dialog is visible
			// for the whole blend.
			prog.show();
			super.onPreExecute();
		}

		@Override
		protected Object doInBackground(Object... params) {

			// Tests the tag against each label in turn. If nothing matches, or an API check below
			// fails, none of the fields change, so onPostExecute shows the previous processed
			// bitmap again.
			if (tag.equals("Beep")) {

				// Clears and recycles the previous overlay bitmaps before decoding the next one,
				// so two full-size overlays are never held at once.
				clearBitmaps();
				overlayBitmap = BitmapFactory.decodeResource(getResources(),
						R.drawable.beep_screen);
				// Stretches the overlay to exactly the photo's width and height, ignoring its own
				// aspect ratio, so the blend gets two same-size inputs. For example, a 720x1280
				// photo yields a 720x1280 overlay whatever the drawable's size; true turns on
				// bilinear filtering.
				overlay = Bitmap.createScaledBitmap(overlayBitmap,
						finalBitmap_temp.getWidth(),
						finalBitmap_temp.getHeight(), true);
				// The lighten path is used by sixteen labels, from Beep to Worn. Bocea and the
				// other mix labels use overlayMix, Focal uses overlayAdd and Vignette uses
				// overlayMultiply.
				processed = Util.overlayLighten(finalBitmap_temp, overlay);

			} else if (tag.equals("Bocea")) {

				// Sixteen overlays run only on API 11 (Honeycomb) or later: every mix, add and
				// multiply overlay, plus Local and Redrum. On older devices a dialog is shown
				// instead.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					clearBitmaps();
					overlayBitmap = BitmapFactory.decodeResource(getResources(),
							R.drawable.bocea_overlay);
					overlay = Bitmap.createScaledBitmap(overlayBitmap,
							finalBitmap_temp.getWidth(),
							finalBitmap_temp.getHeight(), true);
					processed = Util.overlayMix(finalBitmap_temp, overlay);
				} else {
					// In this branch clearBitmaps is not called, so the previous result stays in
					// processed.
					show_dialog(" Feature Not Available!",
							"This Feature is not availabe in your device!");
				}
			} else if (tag.equals("Bubble")) {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					clearBitmaps();
					overlayBitmap = BitmapFactory.decodeResource(getResources(),
							R.drawable.bubble_overlay);
					overlay = Bitmap.createScaledBitmap(overlayBitmap,
							finalBitmap_temp.getWidth(),
							finalBitmap_temp.getHeight(), true);
					processed = Util.overlayMix(finalBitmap_temp, overlay);
				} else {
					show_dialog(" Feature Not Available!",
							"This Feature is not availabe in your device!");
				}
			} else if (tag.equals("Burn")) {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					clearBitmaps();
					overlayBitmap = BitmapFactory.decodeResource(getResources(),
							R.drawable.burn_overlay);
					overlay = Bitmap.createScaledBitmap(overlayBitmap,
							finalBitmap_temp.getWidth(),
							finalBitmap_temp.getHeight(), true);
					processed = Util.overlayMix(finalBitmap_temp, overlay);
				} else {
					show_dialog(" Feature Not Available!",
							"This Feature is not availabe in your device!");
				}
			} else if (tag.equals("Cyborg")) {

				clearBitmaps();
				overlayBitmap = BitmapFactory.decodeResource(getResources(),
						R.drawable.cyborg_screen);
				overlay = Bitmap.createScaledBitmap(overlayBitmap,
						finalBitmap_temp.getWidth(),
						finalBitmap_temp.getHeight(), true);
				processed = Util.overlayLighten(finalBitmap_temp, overlay);

			} else if (tag.equals("Divine")) {

				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					clearBitmaps();
					overlayBitmap = BitmapFactory.decodeResource(getResources(),
							R.drawable.devine_overlay);
					overlay = Bitmap.createScaledBitmap(overlayBitmap,
							finalBitmap_temp.getWidth(),
							finalBitmap_temp.getHeight(), true);
					processed = Util.overlayMix(finalBitmap_temp, overlay);
				} else {
					show_dialog(" Feature Not Available!",
							"This Feature is not availabe in your device!");
				}
			} else if (tag.equals("Focal")) {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					clearBitmaps();
					overlayBitmap = BitmapFactory.decodeResource(getResources(),
							R.drawable.focal_add);
					overlay = Bitmap.createScaledBitmap(overlayBitmap,
							finalBitmap_temp.getWidth(),
							finalBitmap_temp.getHeight(), true);
					// Focal is the only overlay that uses the additive blend.
					processed = Util.overlayAdd(finalBitmap_temp, overlay);
				} else {
					show_dialog(" Feature Not Available!",
							"This Feature is not availabe in your device!");
				}
			} else if (tag.equals("Foggy")) {

				clearBitmaps();
				overlayBitmap = BitmapFactory.decodeResource(getResources(),
						R.drawable.foggy_lighten);
				overlay = Bitmap.createScaledBitmap(overlayBitmap,
						finalBitmap_temp.getWidth(),
						finalBitmap_temp.getHeight(), true);
				processed = Util.overlayLighten(finalBitmap_temp, overlay);

			} else if (tag.equals("Gaze")) {

				clearBitmaps();
				overlayBitmap = BitmapFactory.decodeResource(getResources(),
						R.drawable.gaze_screen);
				overlay = Bitmap.createScaledBitmap(overlayBitmap,
						finalBitmap_temp.getWidth(),
						finalBitmap_temp.getHeight(), true);
				processed = Util.overlayLighten(finalBitmap_temp, overlay);

			} else if (tag.equals("Glitter")) {

				clearBitmaps();
				overlayBitmap = BitmapFactory.decodeResource(getResources(),
						R.drawable.glitter_screen);
				overlay = Bitmap.createScaledBitmap(overlayBitmap,
						finalBitmap_temp.getWidth(),
						finalBitmap_temp.getHeight(), true);
				processed = Util.overlayLighten(finalBitmap_temp, overlay);

			} else if (tag.equals("Kryptonite")) {

				clearBitmaps();
				overlayBitmap = BitmapFactory.decodeResource(getResources(),
						R.drawable.kryptonite_overlay);
				overlay = Bitmap.createScaledBitmap(overlayBitmap,
						finalBitmap_temp.getWidth(),
						finalBitmap_temp.getHeight(), true);
				processed = Util.overlayLighten(finalBitmap_temp, overlay);

			} else if (tag.equals("Leak")) {

				clearBitmaps();
				overlayBitmap = BitmapFactory.decodeResource(getResources(),
						R.drawable.leak_screen);
				overlay = Bitmap.createScaledBitmap(overlayBitmap,
						finalBitmap_temp.getWidth(),
						finalBitmap_temp.getHeight(), true);
				processed = Util.overlayLighten(finalBitmap_temp, overlay);

			} else if (tag.equals("Local")) {

				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					clearBitmaps();
					overlayBitmap = BitmapFactory.decodeResource(getResources(),
							R.drawable.local_screen);
					overlay = Bitmap.createScaledBitmap(overlayBitmap,
							finalBitmap_temp.getWidth(),
							finalBitmap_temp.getHeight(), true);
					processed = Util.overlayLighten(finalBitmap_temp, overlay);
				} else {
					show_dialog(" Feature Not Available!",
							"This Feature is not availabe in your device!");
				}

			} else if (tag.equals("Metal")) {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					clearBitmaps();
					overlayBitmap = BitmapFactory.decodeResource(getResources(),
							R.drawable.metal_overlay);
					overlay = Bitmap.createScaledBitmap(overlayBitmap,
							finalBitmap_temp.getWidth(),
							finalBitmap_temp.getHeight(), true);
					processed = Util.overlayMix(finalBitmap_temp, overlay);
				} else {
					show_dialog(" Feature Not Available!",
							"This Feature is not availabe in your device!");
				}
			} else if (tag.equals("Morning")) {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					clearBitmaps();
					overlayBitmap = BitmapFactory.decodeResource(getResources(),
							R.drawable.morning_overlay);
					overlay = Bitmap.createScaledBitmap(overlayBitmap,
							finalBitmap_temp.getWidth(),
							finalBitmap_temp.getHeight(), true);
					processed = Util.overlayMix(finalBitmap_temp, overlay);
				} else {
					show_dialog(" Feature Not Available!",
							"This Feature is not availabe in your device!");
				}
			} else if (tag.equals("Paint")) {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					clearBitmaps();
					overlayBitmap = BitmapFactory.decodeResource(getResources(),
							R.drawable.paint_overlay);
					overlay = Bitmap.createScaledBitmap(overlayBitmap,
							finalBitmap_temp.getWidth(),
							finalBitmap_temp.getHeight(), true);
					processed = Util.overlayMix(finalBitmap_temp, overlay);
				} else {
					show_dialog(" Feature Not Available!",
							"This Feature is not availabe in your device!");
				}
			} else if (tag.equals("Rain")) {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					clearBitmaps();
					overlayBitmap = BitmapFactory.decodeResource(getResources(),
							R.drawable.rain_overlay);
					overlay = Bitmap.createScaledBitmap(overlayBitmap,
							finalBitmap_temp.getWidth(),
							finalBitmap_temp.getHeight(), true);
					processed = Util.overlayMix(finalBitmap_temp, overlay);
				} else {
					show_dialog(" Feature Not Available!",
							"This Feature is not availabe in your device!");
				}
			} else if (tag.equals("Rainbow")) {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					clearBitmaps();
					overlayBitmap = BitmapFactory.decodeResource(getResources(),
							R.drawable.rainbow_overlay);
					overlay = Bitmap.createScaledBitmap(overlayBitmap,
							finalBitmap_temp.getWidth(),
							finalBitmap_temp.getHeight(), true);
					processed = Util.overlayMix(finalBitmap_temp, overlay);
				} else {
					show_dialog(" Feature Not Available!",
							"This Feature is not availabe in your device!");
				}
			} else if (tag.equals("Redrum")) {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					clearBitmaps();
					overlayBitmap = BitmapFactory.decodeResource(getResources(),
							R.drawable.redrum_screen);
					overlay = Bitmap.createScaledBitmap(overlayBitmap,
							finalBitmap_temp.getWidth(),
							finalBitmap_temp.getHeight(), true);
					processed = Util.overlayLighten(finalBitmap_temp, overlay);
				} else {
					show_dialog(" Feature Not Available!",
							"This Feature is not availabe in your device!");
				}
			} else if (tag.equals("Scratches")) {

				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					clearBitmaps();
					overlayBitmap = BitmapFactory.decodeResource(getResources(),
							R.drawable.scratches_overlay);
					overlay = Bitmap.createScaledBitmap(overlayBitmap,
							finalBitmap_temp.getWidth(),
							finalBitmap_temp.getHeight(), true);
					processed = Util.overlayMix(finalBitmap_temp, overlay);
				} else {
					show_dialog(" Feature Not Available!",
							"This Feature is not availabe in your device!");
				}

			} else if (tag.equals("Shine")) {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					clearBitmaps();
					overlayBitmap = BitmapFactory.decodeResource(getResources(),
							R.drawable.shine_overlay);
					overlay = Bitmap.createScaledBitmap(overlayBitmap,
							finalBitmap_temp.getWidth(),
							finalBitmap_temp.getHeight(), true);
					processed = Util.overlayMix(finalBitmap_temp, overlay);
				} else {
					show_dialog(" Feature Not Available!",
							"This Feature is not availabe in your device!");
				}
			} else if (tag.equals("Stop")) {
				clearBitmaps();
				overlayBitmap = BitmapFactory.decodeResource(getResources(),
						R.drawable.stop_screent);
				overlay = Bitmap.createScaledBitmap(overlayBitmap,
						finalBitmap_temp.getWidth(),
						finalBitmap_temp.getHeight(), true);
				processed = Util.overlayLighten(finalBitmap_temp, overlay);
			} else if (tag.equals("Street")) {
				clearBitmaps();
				overlayBitmap = BitmapFactory.decodeResource(getResources(),
						R.drawable.street_screen);
				overlay = Bitmap.createScaledBitmap(overlayBitmap,
						finalBitmap_temp.getWidth(),
						finalBitmap_temp.getHeight(), true);
				processed = Util.overlayLighten(finalBitmap_temp, overlay);
			} else if (tag.equals("Stripe")) {
				clearBitmaps();
				overlayBitmap = BitmapFactory.decodeResource(getResources(),
						R.drawable.stripe_screen);
				overlay = Bitmap.createScaledBitmap(overlayBitmap,
						finalBitmap_temp.getWidth(),
						finalBitmap_temp.getHeight(), true);
				processed = Util.overlayLighten(finalBitmap_temp, overlay);
			} else if (tag.equals("Shading")) {
				clearBitmaps();
				overlayBitmap = BitmapFactory.decodeResource(getResources(),
						R.drawable.subtle_screen);
				overlay = Bitmap.createScaledBitmap(overlayBitmap,
						finalBitmap_temp.getWidth(),
						finalBitmap_temp.getHeight(), true);
				processed = Util.overlayLighten(finalBitmap_temp, overlay);
			} else if (tag.equals("Trails")) {
				clearBitmaps();
				overlayBitmap = BitmapFactory.decodeResource(getResources(),
						R.drawable.trails_screen);
				overlay = Bitmap.createScaledBitmap(overlayBitmap,
						finalBitmap_temp.getWidth(),
						finalBitmap_temp.getHeight(), true);
				processed = Util.overlayLighten(finalBitmap_temp, overlay);

			} else if (tag.equals("Twinkle")) {
				clearBitmaps();
				overlayBitmap = BitmapFactory.decodeResource(getResources(),
						R.drawable.twinkle_screen);
				overlay = Bitmap.createScaledBitmap(overlayBitmap,
						finalBitmap_temp.getWidth(),
						finalBitmap_temp.getHeight(), true);
				processed = Util.overlayLighten(finalBitmap_temp, overlay);
			} else if (tag.equals("Vignette")) {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					clearBitmaps();
					overlayBitmap = BitmapFactory.decodeResource(getResources(),
							R.drawable.vignette_multiply);
					overlay = Bitmap.createScaledBitmap(overlayBitmap,
							finalBitmap_temp.getWidth(),
							finalBitmap_temp.getHeight(), true);
					// Vignette is the only overlay that uses the multiply blend.
					processed = Util.overlayMultiply(finalBitmap_temp, overlay);
				} else {
					show_dialog(" Feature Not Available!",
							"This Feature is not availabe in your device!");
				}
			} else if (tag.equals("Wave")) {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					clearBitmaps();
					overlayBitmap = BitmapFactory.decodeResource(getResources(),
							R.drawable.wave_overlay);
					overlay = Bitmap.createScaledBitmap(overlayBitmap,
							finalBitmap_temp.getWidth(),
							finalBitmap_temp.getHeight(), true);
					processed = Util.overlayMix(finalBitmap_temp, overlay);
				} else {
					show_dialog(" Feature Not Available!",
							"This Feature is not availabe in your device!");
				}
			} else if (tag.equals("Worn")) {
				clearBitmaps();
				overlayBitmap = BitmapFactory.decodeResource(getResources(),
						R.drawable.worn_screen);
				overlay = Bitmap.createScaledBitmap(overlayBitmap,
						finalBitmap_temp.getWidth(),
						finalBitmap_temp.getHeight(), true);
				processed = Util.overlayLighten(finalBitmap_temp, overlay);
			}

			// The return value is not used; the result reaches the UI thread through the processed
			// field, which AsyncTask makes visible to onPostExecute once doInBackground has
			// finished.
			return null;
		}

		@Override
		protected void onPostExecute(Object result) {

			super.onPostExecute(result);
			// Runs on the UI thread, so the image view can be updated here and not inside
			// doInBackground.
			mImageView.setImageBitmapResetBase(processed, true);
			// The progress dialog shown in onPreExecute is dismissed only here.
			prog.dismiss();
		}

	}

	/**
	 * Hands the chosen bitmap back through the inherited finalBitmap field instead of the result
	 * intent, which stays empty.
	 */
	private void onSaveClicked() {

		/*
		 * If Processed Bitmap is null then get the normal bitmap
		 */

		edit_save_flag = true;

		// If OK is tapped before any overlay is applied, processed is still null, so the untouched
		// working bitmap is returned as the final one.
		if (processed != null) {
			finalBitmap = processed;
		} else {
			finalBitmap = finalBitmap_temp;
		}

		Intent returnIntent = new Intent();
		// RESULT_OK together with the updated finalBitmap is how the caller learns that the change
		// was accepted.
		setResult(RESULT_OK, returnIntent);
		finish();
	}

	@Override
	protected void onPause() {

		super.onPause();
		// Stops any decoding registered in mDecodingThreads through the shared BitmapManager
		// instance once the screen is no longer in the foreground.
		gs.app.manager.BitmapManager.instance().cancelThreadDecoding(
				mDecodingThreads);
	}

	@Override
	public void onBackPressed() {

		super.onBackPressed();

		// Reports a cancelled result with an empty intent, the same as the cancel button, so Back
		// never commits an overlay.
		Intent returnIntent = new Intent();
		setResult(RESULT_CANCELED, returnIntent);
		finish();
	}

	@Override
	protected void onDestroy() {

		super.onDestroy();
	}

	@Override
	public void finish() {

		super.finish();
		// Must come right after finish() to replace the default exit animation. Cancel, OK, Back
		// and the missing-bitmap case all end through this method, so each one plays this flip.
		overridePendingTransition(R.anim.righttoleft_flip,
				R.anim.lefttoright_flip);

	}

	/*
	 * HELPER FUNCTION TO SAVE MEMORY
	 */
	public void clearBitmaps() {

		// Recycles both overlay bitmaps before a new overlay is built, so only one set is held at a
		// time; the result is only dropped, as the image view shows it until onPostExecute sets the
		// new one. The isRecycled checks make a second call harmless. The fields are set to null
		// afterwards, which is what lets onSaveClicked fall back to finalBitmap_temp.
		try {

			if (overlay != null && !overlay.isRecycled()) {
				overlay.recycle();
			}

			if (overlayBitmap != null && !overlayBitmap.isRecycled()) {
				overlayBitmap.recycle();
			}
			processed = null;
			overlay = null;
			overlayBitmap = null;

		} catch (Exception ex) {
			// If recycling throws, the trace is printed and the fields are not set to null,
			// because the assignments above are skipped.
			ex.printStackTrace();
		}

	}
}
