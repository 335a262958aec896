/*
 * Lets the user turn the editor's current picture, finalBitmap_temp from the base activity, in one
 * of two ways. The two buttons pass 90 or -90 to Util.rotateImage and replace mBitmap with the
 * result. The seek bar instead redraws a matrix-rotated copy of mBitmap into processed_seek.
 * rotate_seek_flag records which of the two was used last, and onSaveClicked hands that bitmap to
 * the base activity's finalBitmap with RESULT_OK, while cancel and back report RESULT_CANCELED.
 */
package gs.app.smarteffects;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import gs.app.imageviewhelperclasses.GenericView;
import gs.app.manager.BitmapManager;
import gs.app.smartimageeditor.BaseActivity;
import gs.app.smartpreferences.DataPreference;
import gs.app.utilities.Util;
import gs.photo.editor.R;

public class RotateImage extends BaseActivity {

	private SeekBar rotateSeekbar;
	private GenericView mImageView;
	private Bitmap processed;
	boolean mWaitingToPick;
	private final BitmapManager.ThreadSet mDecodingThreads = new BitmapManager.ThreadSet();
	/**
	 * Seek-bar angle in whole degrees, from -180 to +180.
	 */
	private int angle = 0;
	/**
	 * Scale fed to drawMatrix; nothing here changes it from 1, so the matrix only rotates.
	 */
	private float curScale = 1f;
	private float curRotate = 0;
	private Bitmap mBitmap;
	/**
	 * True once the seek bar was touched after the last button rotation; onSaveClicked uses it to
	 * pick which bitmap is saved.
	 */
	private boolean rotate_seek_flag = false;
	private Bitmap processed_seek;
	private TextView rotate_value_text;

	@Override
	public void onCreate(Bundle icicle) {

		super.onCreate(icicle);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.rotateimage);

		overridePendingTransition(R.anim.righttoleft, R.anim.lefttoright);

		RelativeLayout main_layout = (RelativeLayout) findViewById(R.id.main_layout);
		DataPreference appPrefs = new DataPreference(getApplicationContext());
		main_layout.setBackgroundColor(appPrefs.getColor());
		setAds();

		mImageView = (GenericView) findViewById(R.id.image);

		rotate_value_text = (TextView)findViewById(R.id.color_value);
		
		// Without an image to work on, the screen closes at once and none of the listeners below
		// are set.
		if (finalBitmap_temp == null) {
			finish();
		} else {
			mBitmap = finalBitmap_temp;
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

			final TextView title_text = (TextView) findViewById(R.id.title);

			title_text.setText(R.string.editor_rotate_text);

			findViewById(R.id.cancel).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent returnIntent = new Intent();
							setResult(RESULT_CANCELED, returnIntent);
							finish();
						}
					});

			findViewById(R.id.ok).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							onSaveClicked();
						}
					});

			findViewById(R.id.rotate_right).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// A button rotation ends any seek-bar preview, so a later save takes
							// mBitmap again.
							rotate_seek_flag = false;

							// The previous bitmap is kept in processed so clearBitmaps can recycle
							// it the next time the seek bar is touched, unless it is the editor's
							// own image.
							processed = mBitmap;
							mBitmap = Util.rotateImage(processed, 90);
							mImageView.setImageBitmapResetBase(mBitmap, true);

						}
					});

			findViewById(R.id.rotate_left).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							rotate_seek_flag = false;

							processed = mBitmap;
							mBitmap = Util.rotateImage(processed, -90);
							mImageView.setImageBitmapResetBase(mBitmap, true);

						}
					});

			rotateSeekbar = (SeekBar) findViewById(R.id.rotate_seekbar);
			// progress 180 is the zero angle; the bar spans -180..+180 degrees
			rotateSeekbar.setMax(360);
			rotateSeekbar.setProgress(180);

			rotateSeekbar
					.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

						@Override
						public void onStopTrackingTouch(SeekBar seekBar) {

						}

						@Override
						public void onStartTrackingTouch(SeekBar seekBar) {
							// From here on, save takes processed_seek. The leftovers of earlier
							// rotations are recycled first, and the frame at the current angle is
							// built again at once, since a touch that moves nothing changes no
							// progress.
							rotate_seek_flag = true;
							clearBitmaps();
							drawMatrix();
						}

						@Override
						public void onProgressChanged(SeekBar seekBar,
								int progress, boolean fromUser) {

							try {
								// Progress 0..360 maps to -180..+180: progress 225 gives 45 and
								// the label " +45°", progress 90 gives -90 and " -90°", and zero
								// shows without a sign.
								angle = progress - 180;
								
								if(angle>0){
									rotate_value_text.setText(" +"+angle+"°");
								}else{
									rotate_value_text.setText(" "+angle+"°");
								}
								
								curRotate = angle;
								// Each change builds a fresh bitmap from mBitmap, so the angle is
								// absolute rather than added to the previous frame.
								drawMatrix();
							} catch (Exception e) {
								Toast.makeText(getApplicationContext(),
										"Failed to Rotate Image",
										Toast.LENGTH_SHORT).show();
								e.printStackTrace();
							}

						}
					});

			mImageView.setImageBitmapResetBase(finalBitmap_temp, true);

		}

	}

	/**
	 * Rotates mBitmap about the origin by curRotate with bitmap filtering; createBitmap sizes the
	 * result to the rotated bounds, so at 45 degrees a 100 by 100 image comes back about 141 by
	 * 141.
	 */
	private void drawMatrix() {
		Matrix matrix = new Matrix();
		matrix.postScale(curScale, curScale);
		matrix.postRotate(curRotate);
		processed_seek = Bitmap.createBitmap(mBitmap, 0, 0, mBitmap.getWidth(),
				mBitmap.getHeight(), matrix, true);
		mImageView.setImageBitmap(processed_seek);
	}

	private void onSaveClicked() {

		edit_save_flag = true;

		// Only a seek-bar touch since the last button press makes the free rotation the result;
		// otherwise the button result is saved, or the untouched image when nothing was pressed,
		// since mBitmap starts as finalBitmap_temp.
		if (rotate_seek_flag) {
			finalBitmap = processed_seek;
		} else {
			finalBitmap = mBitmap;
		}
		Intent returnIntent = new Intent();
		setResult(RESULT_OK, returnIntent);
		finish();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Asks the shared BitmapManager to stop decoding tied to this screen's thread set each
		// time the screen leaves the foreground.
		BitmapManager.instance().cancelThreadDecoding(mDecodingThreads);

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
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
        // Runs after every finish, including the early one in onCreate, so each exit plays the
        // same closing animation.
        overridePendingTransition(R.anim.righttoleft_flip, R.anim.lefttoright_flip);
    }
    
	/**
	 * Recycles and drops the intermediate bitmaps, never the one being rotated: at zero degrees
	 * the seek-bar frame can be mBitmap itself. Any exception during cleanup is ignored.
	 */
	public void clearBitmaps() {
		try {
			if (processed != null && processed != finalBitmap_temp && !processed.isRecycled()) {
				processed.recycle();
			}
			if (processed_seek != null && processed_seek != mBitmap && !processed_seek.isRecycled()) {
				processed_seek.recycle();
			}
			processed = null;
			processed_seek = null;
		} catch (Exception e) {
		}
	}
}
