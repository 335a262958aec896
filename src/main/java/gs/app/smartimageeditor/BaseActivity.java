package gs.app.smartimageeditor;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Typeface;
import android.media.MediaScannerConnection;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import gs.app.adapter.NewVersionAlertAdapter;
import gs.app.smartdoodle.PaintMainActivity;
import gs.app.smartdoodle.Utility;
import gs.app.utilities.Constants;
import gs.app.utilities.Util;
import gs.photo.editor.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * What every screen inherits: the image handed from screen to screen, the screen size, the common
 * dialogs, the sizing of icons and images, and saving the edited image.
 */
public class BaseActivity extends Activity {

	// finalBitmap_temp is the image the editor shows and every tool starts from; finalBitmap is a
	// tool's result until the editor takes it over
	public static Bitmap finalBitmap_temp, finalBitmap;
	public static boolean edit_save_flag = false, flag = false;
	// name (not path) of the last file SavingAsyncTask wrote in the saved-images folder
	public static String file_name = "";

	protected int width, height;
	protected ProgressDialog prog;
	protected boolean isRecentImageFound = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// No content view here: subclasses still request window features after this call.
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		width = metrics.widthPixels;
		height = metrics.heightPixels;

		prog = new ProgressDialog(this);
		prog.setMessage("Please wait...");
		prog.setIndeterminate(true);
		prog.setCancelable(false);
	}

	public void setAds() {
		Util.setAd(this);
	}

	/**
	 * false: the what's-new list shown on first launch; true: the editor's one-time hint.
	 */
	public void show_custom_dialog(boolean hint) {
		ArrayList<String> lines = new ArrayList<String>(Arrays.asList(hint
				? new String[] { "Tap the menu button to show or hide the tools",
						"Use the zoom button to turn zoom on or off",
						"Save the image first, then share it" }
				: new String[] { "Stickers in the editor and on the camera",
						"Doodle on a photo or on a white page",
						"Automatic and manual red-eye removal",
						"Choose a theme colour for the screens" }));
		new AlertDialog.Builder(this)
				.setTitle(hint ? "Hint" : "What's New")
				.setAdapter(new NewVersionAlertAdapter(this, R.id.version_textView, lines, "alert"), null)
				.setPositiveButton("OK", null).show();
	}

	/**
	 * The home screens' exit confirmation.
	 */
	public void show_alert_dialog() {
		new AlertDialog.Builder(this).setTitle("Exit")
				.setMessage("Do you want to exit Photo Editor?")
				.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				}).setNegativeButton("No", null).show();
	}

	public void show_dialog(String title, String message) {
		new AlertDialog.Builder(this).setTitle(title).setMessage(message)
				.setPositiveButton("OK", null).show();
	}

	// Sizes, each a fraction of the screen; e.g. at 1080x1920 a home icon is 154 px square.
	private void setSize(View view, int w, int h) {
		ViewGroup.LayoutParams params = view.getLayoutParams();
		params.width = w;
		params.height = h;
		view.setLayoutParams(params);
	}

	public void setIcon_size(ImageView view) {
		setSize(view, width / 7, width / 7);
	}

	public void setIcon_size_uuperpane_main(ImageView view) {
		setSize(view, width / 12, width / 12);
	}

	public void setIcon_size_editor(ImageView view) {
		setSize(view, width / 10, width / 10);
	}

	public void setIcon_size_camera(ImageView view) {
		setSize(view, width / 8, width / 8);
	}

	// the same size as the sample thumbnails MainActivity makes
	public void setSample_image_size(ImageView view) {
		setSize(view, (int) (width / 5.44), (int) (height / 6.1));
	}

	// the same size as the recent image thumbnail MainActivity makes
	public void setRecent_image_size(ImageView view) {
		setSize(view, (int) (width * 0.52f), (int) (height / 1.75));
	}

	public void setPagerSize(ViewPager pager) {
		setSize(pager, width, height / 2);
	}

	public void setLayoutSize(LinearLayout layout) {
		Utility.setLayoutSize(this, layout);
	}

	public void setTextFontAndSize(TextView view, String font, float size) {
		view.setTypeface(Typeface.createFromAsset(getAssets(), font));
		view.setTextSize(size);
	}

	/**
	 * The bitmap scaled to width x height, then brought within Constants.IMAGE_MAX_SIZE with the
	 * ratio kept.
	 */
	public Bitmap resizeImage(double width, double height, Bitmap bitmap) {
		return resizeImage((int) width, (int) height, Constants.IMAGE_MAX_SIZE, bitmap);
	}

	/**
	 * The bitmap scaled to width x height, then brought within max on its longer side with the
	 * ratio kept; e.g. 2000x1000 with max 600 gives 600x300. Equal sizes in give equal sizes out.
	 */
	public Bitmap resizeImage(int width, int height, int max, Bitmap bitmap) {
		float scale = Math.min(1f, (float) max / Math.max(width, height));
		return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(width * scale)),
				Math.max(1, Math.round(height * scale)), true);
	}

	/**
	 * Decodes the resource at the largest power-of-two reduction that still leaves it at least
	 * reqWidth x reqHeight.
	 */
	public static Bitmap decodeSampledBitmapFromResource(Resources res, int resId, int reqWidth, int reqHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(res, resId, options);
		int sample = 1;
		while (options.outWidth / (sample * 2) >= reqWidth && options.outHeight / (sample * 2) >= reqHeight) {
			sample *= 2;
		}
		options.inSampleSize = sample;
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeResource(res, resId, options);
	}

	/**
	 * Writes the bitmap to a file in the app's cache folder and returns the file's path.
	 */
	public String getCameraImagePath(Bitmap bitmap) {
		File file = new File(getCacheDir(), "camera_image.png");
		try {
			FileOutputStream out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return file.getPath();
	}

	/**
	 * The path of the newest photo in DCIM/Camera, or "" when there is none; isRecentImageFound
	 * tells which.
	 */
	public String getRecentCameraImage() {
		File[] files = new File(Environment.getExternalStorageDirectory().getPath() + "/DCIM/Camera").listFiles();
		File recent = null;
		if (files != null) {
			for (File file : files) {
				if (file.getName().toLowerCase().matches(".*\\.(jpe?g|png)")
						&& (recent == null || file.lastModified() > recent.lastModified())) {
					recent = file;
				}
			}
		}
		isRecentImageFound = recent != null;
		return recent == null ? "" : recent.getPath();
	}

	public static String getRemovableStoragePath() {
		return PaintMainActivity.getRemovableStoragePath();
	}

	/**
	 * One finger drags the view's image, two fingers pinch it larger or smaller, on its image
	 * matrix. The first touch takes over the matrix the view's scale type had drawn with.
	 */
	public void setImageViewTouchListener(final ImageView view) {
		view.setOnTouchListener(new View.OnTouchListener() {
			private final Matrix matrix = new Matrix(), saved = new Matrix();
			private final PointF start = new PointF(), mid = new PointF();
			private float distance = 0;
			private boolean zoom = false;

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getActionMasked()) {
				case MotionEvent.ACTION_DOWN:
					saved.set(view.getImageMatrix());
					// the picture stays where it is shown while the view takes over its matrix
					view.setScaleType(ImageView.ScaleType.MATRIX);
					view.setImageMatrix(saved);
					start.set(event.getX(), event.getY());
					zoom = false;
					break;
				case MotionEvent.ACTION_POINTER_DOWN:
					distance = spacing(event);
					if (distance > 10f) {
						saved.set(view.getImageMatrix());
						mid.set((event.getX(0) + event.getX(1)) / 2, (event.getY(0) + event.getY(1)) / 2);
						zoom = true;
					}
					break;
				case MotionEvent.ACTION_POINTER_UP:
					zoom = false;
					// the finger left on the screen drags on from where it is now
					int rest = event.getActionIndex() == 0 ? 1 : 0;
					saved.set(view.getImageMatrix());
					start.set(event.getX(rest), event.getY(rest));
					break;
				case MotionEvent.ACTION_MOVE:
					matrix.set(saved);
					if (zoom) {
						float scale = spacing(event) / distance;
						matrix.postScale(scale, scale, mid.x, mid.y);
					} else {
						matrix.postTranslate(event.getX() - start.x, event.getY() - start.y);
					}
					view.setImageMatrix(matrix);
					break;
				}
				return true;
			}

			private float spacing(MotionEvent event) {
				return (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
			}
		});
	}

	public void recycle(Bitmap bitmap) {
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
		}
	}

	public Bitmap combineImages(Bitmap background, Bitmap overlay) {
		return Utility.combineImages(background, overlay);
	}

	/**
	 * Saves finalBitmap as a new JPEG in DCIM/PhotoEditor (removable storage when that folder
	 * can't be made), keeps its name in file_name, tells the media scanner and says whether it was
	 * saved.
	 */
	protected class SavingAsyncTask extends AsyncTask<Object, Object, String> {

		@Override
		protected String doInBackground(Object... params) {
			try {
				File folder = new File(Environment.getExternalStorageDirectory().getPath() + "/DCIM/" + Constants.APP_FOLDER_NAME);
				if (!folder.exists() && !folder.mkdirs()) {
					folder = new File(getRemovableStoragePath() + "/" + Constants.APP_FOLDER_NAME);
					folder.mkdirs();
				}
				File file = new File(folder, "image_" + System.currentTimeMillis() + ".jpg");
				FileOutputStream out = new FileOutputStream(file);
				boolean saved = finalBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
				out.close();
				if (saved) {
					file_name = file.getName();
					return file.getPath();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String path) {
			if (path != null) {
				MediaScannerConnection.scanFile(BaseActivity.this, new String[] { path }, null, null);
				Toast.makeText(BaseActivity.this, "Image saved with success in Photo Editor Album", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(BaseActivity.this, "Failed to save the Image", Toast.LENGTH_SHORT).show();
			}
		}
	}
}
