package gs.app.smarteffects;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import gs.app.imageviewhelperclasses.GenericView;
import gs.app.smartimageeditor.BaseActivity;
import gs.app.smartpreferences.DataPreference;
import gs.app.utilities.Util;
import gs.photo.editor.R;

/**
 * Red-eye removal by hand, on RedEyeRemover's layout: each tap on the picture marks an eye. A box
 * around the tapped point, in bitmap pixels, goes through Util.removeRedEye, and the result is
 * shown and kept for the next tap. OK hands it back through finalBitmap.
 */
public class ManualRedEyeRemove extends BaseActivity {

	private GenericView mImageView;
	private Bitmap mBitmap; // the picture with the eyes marked so far

	@Override
	public void onCreate(Bundle icicle) {

		super.onCreate(icicle);

		try {
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.repair_new);
			overridePendingTransition(R.anim.righttoleft, R.anim.lefttoright);

			RelativeLayout main_layout = (RelativeLayout) findViewById(R.id.portrait_repair_main_layout);
			DataPreference appPrefs = new DataPreference(getApplicationContext());
			main_layout.setBackgroundColor(appPrefs.getColor());
			setAds();
			mImageView = (GenericView) findViewById(R.id.image);
			// Without an image from the calling screen there is nothing to mend.
			if (finalBitmap_temp == null) {
				finish();
				return;
			}
			mBitmap = finalBitmap_temp;
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

			TextView tv = (TextView) findViewById(R.id.title);
			tv.setText(R.string.redeye_manual_remove_text);
			// Taps on the picture do the work here, so the automatic screen's button is hidden.
			findViewById(R.id.repair).setVisibility(View.GONE);

			findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					onSaveClicked();
				}
			});

			findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent returnIntent = new Intent();
					setResult(RESULT_CANCELED, returnIntent);
					finish();
				}
			});

			mImageView.setOnTouchListener(new View.OnTouchListener() {
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_UP)
						removeRedEyeAt(event.getX(), event.getY());
					return true;
				}
			});
			mImageView.setImageBitmapResetBase(mBitmap, true);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * The tapped point goes back through the view's image matrix (how the picture is fitted in the
	 * view) to the drawable's bounds, and from them to bitmap pixels. The box reaches a twentieth
	 * of the picture's shorter side either way from it (Util.removeRedEye keeps to the picture); a
	 * tap beside the picture does nothing.
	 */
	private void removeRedEyeAt(float x, float y) {
		Matrix inverse = new Matrix();
		mImageView.getImageMatrix().invert(inverse);
		float[] point = { x - mImageView.getPaddingLeft(), y - mImageView.getPaddingTop() };
		inverse.mapPoints(point);
		Rect bounds = mImageView.getDrawable().getBounds();
		int w = mBitmap.getWidth(), h = mBitmap.getHeight();
		int px = (int) ((point[0] - bounds.left) * w / bounds.width());
		int py = (int) ((point[1] - bounds.top) * h / bounds.height());
		if (px < 0 || py < 0 || px >= w || py >= h)
			return;
		int r = Math.max(1, Math.min(w, h) / 20);
		mBitmap = Util.removeRedEye(mBitmap, new Rect[] { new Rect(px - r, py - r, px + r, py + r) });
		mImageView.setImageBitmapResetBase(mBitmap, true);
	}

	private void onSaveClicked() {
		edit_save_flag = true;
		finalBitmap = mBitmap;
		Intent returnIntent = new Intent();
		setResult(RESULT_OK, returnIntent);
		finish();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		Intent returnIntent = new Intent();
		setResult(RESULT_CANCELED, returnIntent);
		finish();
	}

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.righttoleft_flip, R.anim.lefttoright_flip);
	}
}
