/*
 * Shows a full-screen preview of the inherited finalBitmap_temp and lets the user apply one
 * adjustment (contrast, hue, saturation, brightness or sharpness), chosen by matching the
 * "adjustmentType" extra against string resources. onCreate sets up one SeekBar's range and
 * listener for that type. Each listener maps the slider position to a signed value, shows it in
 * color_value_text, renders a new preview into mTempBitmap with the matching Util method and
 * displays it. OK copies the preview (or the unchanged source) into the inherited finalBitmap,
 * sets edit_save_flag and returns RESULT_OK. Cancel and back return RESULT_CANCELED.
 */
package gs.app.smartcoloradjustment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import gs.app.imageviewhelperclasses.GenericView;
import gs.app.manager.BitmapManager;
import gs.app.smartimageeditor.BaseActivity;
import gs.app.smartpreferences.DataPreference;
import gs.app.utilities.Util;
import gs.photo.editor.R;

public class Adjustment extends BaseActivity {

	private GenericView mImageView;
	/**
	 * Latest rendered preview. It is null until a listener renders one, and clearBitmaps nulls it
	 * again, so saving then keeps the source image.
	 */
	private Bitmap mTempBitmap;
	private TextView color_value_text;
	private int brightnessValue = 0;
	private float hueValue = 0;
	private int contrastValue = 100;
	/**
	 * Weight passed to Util.sharpen. It stays 7 until the sharpness slider reports a positive
	 * progress.
	 */
	private int sharpenValue = 7;
	private float saturationValue = 0.5f;

	private String adjustmentType;

	private final BitmapManager.ThreadSet mDecodingThreads = new BitmapManager.ThreadSet();
	boolean mWaitingToPick;

	@Override
	public void onCreate(Bundle icicle) {
		try {
			super.onCreate(icicle);

			requestWindowFeature(Window.FEATURE_NO_TITLE);

			setContentView(R.layout.color_layout);

			// set activity back color
			RelativeLayout main_layout = (RelativeLayout) findViewById(R.id.main_layout);

			DataPreference appPrefs = new DataPreference(getApplicationContext());
			main_layout.setBackgroundColor(appPrefs.getColor());

			// add animation
			overridePendingTransition(R.anim.righttoleft, R.anim.lefttoright);

			setAds();

			mImageView = (GenericView) findViewById(R.id.image);

			color_value_text = (TextView) findViewById(R.id.color_value);

			Intent intent = getIntent();

			Bundle b = intent.getExtras();

			if(b != null) {
				adjustmentType = b.getString("adjustmentType");
			}

			// Without a source bitmap there is nothing to adjust, so the screen closes without
			// setting a result; Android then delivers RESULT_CANCELED by default.
			if (finalBitmap_temp == null) {
				finish();
			} else {
				ImageButton minus = (ImageButton) findViewById(R.id.minus);
				ImageButton plus = (ImageButton) findViewById(R.id.plus);

				minus.setVisibility(View.GONE);
				plus.setVisibility(View.GONE);

				getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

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

				final SeekBar seekbar = (SeekBar) findViewById(R.id.color_seekbar);

				TextView header = (TextView) findViewById(R.id.title);

				// A null adjustmentType throws here and is caught below, as does a type that
				// matches no branch, which leaves the slider without a listener. In both cases the
				// original image is still shown at the end.
				try {

					if (adjustmentType.equals(getString(R.string.adjustment_contrast_text))) {

						header.setText(R.string.adjustment_contrast_text);

						seekbar.setMax(400);
						// The midpoint of 0..400 is neutral, e.g. progress 300 gives contrast +100
						// and 100 gives -100.
						seekbar.setProgress(200);

						contrastValue = seekbar.getProgress() - 200;

						seekbar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

							public void onStopTrackingTouch(SeekBar seekBar) {

							}

							public void onStartTrackingTouch(SeekBar seekBar) {
								// Recycles the previous preview before a new drag starts producing
								// ones.
								clearBitmaps();
							}

							public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
								try {
									contrastValue = progress - 200;

									if (contrastValue > 0)
										color_value_text.setText(" +" + contrastValue);
									else
										color_value_text.setText(" " + contrastValue);

									mTempBitmap = Util.setContrast(finalBitmap_temp, contrastValue);

									mImageView.setImageBitmapResetBase(mTempBitmap, true);

								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						});

					} else if (adjustmentType.equals(getString(R.string.adjustment_hue_text))) {

						header.setText(R.string.adjustment_hue_text);

						seekbar.setMax(512);
						// 256 is neutral, and each step is 360/256 degrees, e.g. progress 384
						// gives 128, then 128*360/256 = 180 degrees.
						seekbar.setProgress(256);

						seekbar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

							public void onStopTrackingTouch(SeekBar seekBar) {

							}

							public void onStartTrackingTouch(SeekBar seekBar) {
								clearBitmaps();
							};

							public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
								try {

									float progress_value = progress - 256;
									hueValue = progress_value * 360 / 256;
									if (progress_value > 0)
										color_value_text.setText(" +" + (progress_value));
									else
										color_value_text.setText(" " + (progress_value));

									// The two values are equal only when the slider sits at the
									// midpoint (both 0), so the neutral position passes a hue of 1
									// instead of 0.
									if ((progress_value) == hueValue) {

										mTempBitmap = Util.setHue(finalBitmap_temp, hueValue + 1);

										mImageView.setImageBitmapResetBase(mTempBitmap, true);

									} else {

										mTempBitmap = Util.setHue(finalBitmap_temp, hueValue);

										mImageView.setImageBitmapResetBase(mTempBitmap, true);

									}

								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						});

					} else if (adjustmentType.equals(getString(R.string.adjustment_saturation_text))) {

						header.setText(R.string.adjustment_saturation_text);

						seekbar.setMax(200);
						// The midpoint is neutral, and each step is 1/25, e.g. progress 150 gives
						// 50/25 = 2.0 and progress 100 gives 0.
						seekbar.setProgress(100);

						seekbar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

							public void onStopTrackingTouch(SeekBar seekBar) {

							}

							public void onStartTrackingTouch(SeekBar seekBar) {
								clearBitmaps();
							}

							public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
								try {
									int progress_sat_value = progress - 100;
									saturationValue = progress_sat_value / 25.0f;

									if (progress_sat_value > 0)
										color_value_text.setText(" +" + progress_sat_value);
									else
										color_value_text.setText(" " + progress_sat_value);

									mTempBitmap = Util.setSaturation(finalBitmap_temp, saturationValue);

									mImageView.setImageBitmapResetBase(mTempBitmap, true);

								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						});

					} else if (adjustmentType.equals(getString(R.string.adjustment_brightness_text))) {

						header.setText(R.string.adjustment_brightness_text);

						seekbar.setMax(200);
						// The midpoint is neutral, e.g. progress 150 renders brightness +50 and 40
						// renders -60.
						seekbar.setProgress(100);

						seekbar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

							public void onStopTrackingTouch(SeekBar seekBar) {

							}

							public void onStartTrackingTouch(SeekBar seekBar) {
								clearBitmaps();
							}

							public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
								try {

									brightnessValue = progress - 100;

									if (brightnessValue > 0)
										color_value_text.setText(" +" + brightnessValue);
									else
										color_value_text.setText(" " + brightnessValue);

									mTempBitmap = Util.setBrightness(finalBitmap_temp, brightnessValue);

									mImageView.setImageBitmapResetBase(mTempBitmap, true);

								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						});

					} else if (adjustmentType.equals(getString(R.string.adjustment_sharpness_text))) {

						header.setText(R.string.adjustment_sharpness_text);

						seekbar.setMax(10);
						seekbar.setProgress(1);

						seekbar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

							// Sharpening is only rendered when the drag ends, using the weight set
							// by the last positive progress; the old preview is recycled first.
							public void onStopTrackingTouch(SeekBar seekBar) {

								try {

									clearBitmaps();

									mTempBitmap = Util.sharpen(finalBitmap_temp, sharpenValue);

									mImageView.setImageBitmapResetBase(mTempBitmap, true);

								} catch (Exception e) {
									e.printStackTrace();
								}

							}

							public void onStartTrackingTouch(SeekBar seekBar) {

							};

							public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

								// Progress 0 is ignored, so the previous weight (initially 7) is
								// used.
								if (progress > 0) {
									try {

										// 1 gives 12, the mildest; 10 gives 5, the strongest
										// weight that Util.sharpen takes.
										sharpenValue = 12 - progress * 7 / 10;

										color_value_text.setText(" +" + progress);

									} catch (Exception e) {
										e.printStackTrace();
									}

								}
							}
						});

					}

				} catch (Exception e) {
					e.printStackTrace();
				}

				// The unmodified source is shown first, whatever the adjustment type.
				mImageView.setImageBitmapResetBase(finalBitmap_temp, true);
			}
		} catch (Exception ex) {
			Toast.makeText(getApplicationContext(), "Error Occured. Please try again later!", Toast.LENGTH_SHORT).show();
			ex.printStackTrace();
		}
	}

	private void onSaveClicked() {

		// The flag and finalBitmap are inherited state, left for the calling screen to read after
		// RESULT_OK.
		edit_save_flag = true;

		// mTempBitmap is null if nothing was rendered or a drag had just begun, so the source
		// bitmap is saved unchanged.
		if (mTempBitmap != null) {
			finalBitmap = mTempBitmap;
		} else {
			finalBitmap = finalBitmap_temp;
		}

		Intent returnIntent = new Intent();

		setResult(RESULT_OK, returnIntent);
		finish();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Stops any decoding registered in mDecodingThreads when the screen leaves the foreground.
		BitmapManager.instance().cancelThreadDecoding(mDecodingThreads);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();

		Intent returnIntent = new Intent();
		// Marks back navigation as a cancel, so the caller keeps its image.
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

		// add animation
		overridePendingTransition(R.anim.righttoleft_flip, R.anim.lefttoright_flip);
	}

	/**
	 * Recycles the current preview and nulls it so it is not reused; a preview that is already
	 * recycled is only dropped.
	 */
	public void clearBitmaps() {
		try {
			if (mTempBitmap != null && !mTempBitmap.isRecycled()) {
				mTempBitmap.recycle();
			}
			mTempBitmap = null;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
