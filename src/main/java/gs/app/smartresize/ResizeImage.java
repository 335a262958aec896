/*
 * Lets the user choose a new size for finalBitmap_temp, the bitmap held by BaseActivity, and
 * previews it. On OK the result goes to finalBitmap with edit_save_flag set. Three inputs write
 * the shared fields new_resizedWidth and new_resizedHeight: the width box on Enter, the height box
 * on Enter (only while the aspect-ratio box is unchecked), and a seek bar that moves the width in
 * 4px steps. Scaled previews are built with Bitmap.createScaledBitmap into mTempBitmap and shown
 * in mImageView. onSaveClicked rejects any pair outside 10 to 1800 px, so whatever values the
 * inputs last left in the fields decide whether saving succeeds.
 */
package gs.app.smartresize;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import gs.app.imageviewhelperclasses.GenericView;
import gs.app.manager.BitmapManager;
import gs.app.slidingmenu.SlidingMenu;
import gs.app.smartimageeditor.BaseActivity;
import gs.app.smartpreferences.DataPreference;
import gs.app.utilities.Constants;
import gs.photo.editor.R;

public class ResizeImage extends BaseActivity {

	private GenericView mImageView;
	/**
	 * Latest preview. It stays null until a scaled image or the original is assigned, and
	 * onSaveClicked then falls back to finalBitmap_temp.
	 */
	private Bitmap mTempBitmap;
	boolean mWaitingToPick;
	/**
	 * Kept as doubles so that height / width is a floating-point ratio rather than integer
	 * division.
	 */
	private double width,height;
	private String imageSize;
	private TextView sizeText, newSizeText;
	private EditText width_box, height_box;
	private SeekBar resizeSeekbar;
	/**
	 * resizedWidth and resizedHeight hold the original size, with the height recomputed from the
	 * ratio. The new_ fields hold the candidate size that all inputs share and that onSaveClicked
	 * reads.
	 */
	private int seekValue, resizedWidth, resizedHeight, new_resizedWidth,
			new_resizedHeight;
	private CheckBox ratio_checkbox;

	private SlidingMenu menu;

	/**
	 * Handed to BitmapManager in onPause so any decoding registered under this set is cancelled.
	 */
	private final BitmapManager.ThreadSet mDecodingThreads = new BitmapManager.ThreadSet();

	// on creating of the activity
	@Override
	public void onCreate(Bundle icicle) {

		super.onCreate(icicle);
// Any exception during setup is only printed; the activity stays open with whatever views were
// wired before the failure.
try {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.resize1);
		RelativeLayout main_layout = (RelativeLayout) findViewById(R.id.resize_main_layout);
		DataPreference appPrefs = new DataPreference(
				getApplicationContext());
		main_layout.setBackgroundColor(appPrefs.getColor());

		overridePendingTransition(R.anim.righttoleft, R.anim.lefttoright);

		setAds();

		mImageView = (GenericView) findViewById(R.id.image);
		mImageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		width_box = (EditText) findViewById(R.id.width_editText);
		height_box = (EditText) findViewById(R.id.height_editText);
		ratio_checkbox = (CheckBox) findViewById(R.id.aspect_ratio_checkbox);

		final TextView title = (TextView) findViewById(R.id.title);
		title.setText(R.string.editor_resize_text);

		// Without a source bitmap from BaseActivity there is nothing to resize, so the activity
		// closes at once.
		if (finalBitmap_temp == null) {
			finish();
		} else {
			getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_FULLSCREEN);

			getWindow()
					.setSoftInputMode(
							WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

			width = finalBitmap_temp.getWidth();
			height = finalBitmap_temp.getHeight();
			// Until the user picks a size, the new size is the original one.
			new_resizedWidth = (int) width;
			new_resizedHeight = (int) height;
			imageSize = ((int) width) + "x" + ((int) height);
			sizeText = (TextView) findViewById(R.id.txt_size);
			sizeText.setText(getString(R.string.editor_resize_imagesize_text)
					+ ": " + imageSize);
			newSizeText = (TextView) findViewById(R.id.txt_newSize);
			newSizeText.setText(getString(R.string.editor_resize_resized_text)
					+ ": ");
			// The dialog starts in aspect-ratio mode, so the height box cannot take focus and the
			// height always comes from the width.
			ratio_checkbox.setChecked(true);
			height_box.setFocusable(false);
			height_box.setFocusableInTouchMode(false);
			height_box.setClickable(false);
			ratio_checkbox.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {

					if (ratio_checkbox.isChecked()) {
						height_box.setFocusable(false);
						height_box.setFocusableInTouchMode(false);
						height_box.setClickable(false);
					} else {
						height_box.setFocusable(true);
						height_box.setFocusableInTouchMode(true);
						height_box.setClickable(true);
					}

				}
			});

			// Only an Enter key-down is handled and consumed by returning true; every other key
			// falls through to normal text entry.
			width_box.setOnKeyListener(new View.OnKeyListener() {
				public boolean onKey(View v, int keyCode, KeyEvent event) {
					if ((event.getAction() == KeyEvent.ACTION_DOWN)
							&& (keyCode == KeyEvent.KEYCODE_ENTER)) {
						try {
							if (ratio_checkbox.isChecked()) {
								resizedWidth = (int) width;
								// Example: an original of 1000x750 gives (750 / 1000) * 1000 =
								// 750.
								resizedHeight = (int) ((height / width) * resizedWidth);
								new_resizedWidth = Integer.parseInt(width_box
										.getText().toString());

								// The typed width is stored before this range check, so an
								// out-of-range value stays in the field and onSaveClicked will
								// refuse it.
								if (new_resizedWidth > 1800) {
									Toast.makeText(
											ResizeImage.this,
											"Maximum Width Limit is 1800px",
											Toast.LENGTH_LONG).show();
								} else if (new_resizedWidth < 10) {
									Toast.makeText(
											ResizeImage.this,
											"Minimum Width Limit is 10px",
											Toast.LENGTH_LONG).show();
								} else {

									// Example: original 1000x750 and typed width 400 give (750 /
									// 1000) * 400 = 300.
									new_resizedHeight = (int) ((height / width) * new_resizedWidth);

									// The derived height has the same limits as a typed one.
									// When a side matches the original, the label shows the
									// original size and the preview the original image.
									if (new_resizedHeight > 1800 || new_resizedHeight < 10) {
										Toast.makeText(
												ResizeImage.this,
												Constants.Messages.ERROR_MESSAGE,
												Toast.LENGTH_LONG).show();
									} else if (new_resizedWidth == resizedWidth
											|| new_resizedHeight == resizedHeight) {
										mTempBitmap = finalBitmap_temp;
										mImageView.setImageBitmapResetBase(mTempBitmap, true);
										newSizeText.setText("");
										newSizeText
												.setText(getString(R.string.editor_resize_resized_text)
														+ ": "
														+ resizedWidth
														+ "x"
														+ resizedHeight);
									} else {
										// Shows the derived height in the height box, even though
										// the box is not editable in this mode.
										height_box.setText(new_resizedHeight
												+ "");
										newSizeText.setText("");
										newSizeText
												.setText(getString(R.string.editor_resize_resized_text)
														+ ": "
														+ new_resizedWidth
														+ "x"
														+ new_resizedHeight);

										mTempBitmap = Bitmap
												.createScaledBitmap(
														finalBitmap_temp,
														new_resizedWidth,
														new_resizedHeight, true);
										mImageView.clear();
										mImageView.setImageBitmapResetBase(
												mTempBitmap, true);
									}

								}
							} else {
								// With the ratio unchecked, the width is only stored. There is no
								// range check and no preview until Enter is pressed in the height
								// box.
								new_resizedWidth = Integer.parseInt(width_box
										.getText().toString());
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						return true;
					}
					return false;
				}
			});

			height_box.setOnKeyListener(new View.OnKeyListener() {
				public boolean onKey(View v, int keyCode, KeyEvent event) {
					if ((event.getAction() == KeyEvent.ACTION_DOWN)
							&& (keyCode == KeyEvent.KEYCODE_ENTER)) {
						try {
							// Acts only in free mode; while the ratio box is checked the height
							// box cannot get focus anyway.
							if (!ratio_checkbox.isChecked()) {
								new_resizedHeight = Integer.parseInt(height_box
										.getText().toString());

								if (new_resizedHeight > 1800) {
									Toast.makeText(
											ResizeImage.this,
											"Maximum Height Limit is 1800px",
											Toast.LENGTH_SHORT).show();
								} else if (new_resizedHeight < 10) {
									Toast.makeText(
											ResizeImage.this,
											"Minimum Height Limit is 10px",
											Toast.LENGTH_LONG).show();
								} else {

									newSizeText.setText("");
									newSizeText
											.setText(getString(R.string.editor_resize_resized_text)
													+ ": "
													+ new_resizedWidth
													+ "x"
													+ new_resizedHeight);
									// Pairs the typed height with the last stored width, which is
									// the original width if none was entered, so the image can be
									// stretched out of proportion.
									mTempBitmap = Bitmap.createScaledBitmap(
											finalBitmap_temp, new_resizedWidth,
											new_resizedHeight, true);
									mImageView.clear();
									mImageView.setImageBitmapResetBase(
											mTempBitmap, true);
								}

							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						return true;
					}
					return false;
				}
			});

			resizeSeekbar = (SeekBar) findViewById(R.id.resizeSeekBar);
			// Progress runs from 0 to 300 and starts at 150, which means no change. This gives
			// -150 to +150 steps of 4px, for example from 400 to 1600 for a 1000px-wide original.
			resizeSeekbar.setMax(300);
			resizeSeekbar.setProgress(150);

			resizeSeekbar
					.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

						public void onProgressChanged(SeekBar seekBar,
								int progress, boolean fromUser) {
							try {
								resizedWidth = (int) width;
								resizedHeight = (int) ((height / width) * resizedWidth);
								// each seek step changes the width by 4px around the original
								seekValue = resizeSeekbar.getProgress() - 150;
								new_resizedWidth = resizedWidth + seekValue * 4;
								// The height always follows the width here, so the seek bar keeps
								// the aspect ratio whatever the checkbox state.
								new_resizedHeight = (int) ((height / width) * new_resizedWidth);

								// Either side matching the original only updates the label;
								// onStopTrackingTouch then shows the original image.
								if (new_resizedWidth == resizedWidth
										|| new_resizedHeight == resizedHeight) {
									newSizeText.setText("");
									newSizeText
											.setText(getString(R.string.editor_resize_resized_text)
													+ ": "
													+ new_resizedWidth
													+ "x"
													+ new_resizedHeight);
								} else if (new_resizedWidth > 1800
										|| new_resizedHeight > 1800) {
									// Clamps the width to 1800 and derives the height again.
									// Example: a 1600x1200 original at progress 300 gives 2200,
									// then 1800x1350.
									new_resizedWidth = 1800;
									new_resizedHeight = (int) ((height / width) * new_resizedWidth);
									newSizeText.setText("");
									newSizeText
											.setText(getString(R.string.editor_resize_resized_text)
													+ ": "
													+ new_resizedWidth
													+ "x"
													+ new_resizedHeight);
								} else if (new_resizedWidth < 10
										|| new_resizedHeight < 10) {
									// Clamps the width to 10 and derives the height again, so a
									// 100x50 original dragged far left ends at 10x5.
									new_resizedWidth = 10;
									new_resizedHeight = (int) ((height / width) * new_resizedWidth);
									newSizeText.setText("");
									newSizeText
											.setText(getString(R.string.editor_resize_resized_text)
													+ ": "
													+ new_resizedWidth
													+ "x"
													+ new_resizedHeight);
								} else {
									newSizeText.setText("");
									newSizeText
											.setText(getString(R.string.editor_resize_resized_text)
													+ ": "
													+ new_resizedWidth
													+ "x"
													+ new_resizedHeight);
								}

							} catch (Exception e) {
								e.printStackTrace();
							}

						}

						public void onStartTrackingTouch(SeekBar seekBar) {
						}

						// Scaling runs only when the drag is released, not on every progress step,
						// so createScaledBitmap is called once per drag.
						public void onStopTrackingTouch(SeekBar seekBar) {
							try {

								// If either side equals the original, no scaling happens here and
								// the original image is the result again.
								if (new_resizedWidth == resizedWidth
										|| new_resizedHeight == resizedHeight) {
									mTempBitmap = finalBitmap_temp;
									mImageView.setImageBitmapResetBase(mTempBitmap, true);
									newSizeText.setText("");
									newSizeText
											.setText(getString(R.string.editor_resize_resized_text)
													+ ": "
													+ new_resizedWidth
													+ "x"
													+ new_resizedHeight);
								} else if (new_resizedWidth > 1800
										|| new_resizedHeight > 1800) {
									Toast
											.makeText(
													getApplicationContext(),
													Constants.Messages.ERROR_MESSAGE,
													Toast.LENGTH_SHORT).show();
								} else if (new_resizedWidth < 10
										|| new_resizedHeight < 10) {
									Toast
											.makeText(
													getApplicationContext(),
													Constants.Messages.ERROR_MESSAGE,
													Toast.LENGTH_SHORT).show();
								} else {

									newSizeText.setText("");
									newSizeText
											.setText(getString(R.string.editor_resize_resized_text)
													+ ": "
													+ new_resizedWidth
													+ "x"
													+ new_resizedHeight);

									mTempBitmap = Bitmap.createScaledBitmap(
											finalBitmap_temp, new_resizedWidth,
											new_resizedHeight, true);
									mImageView.clear();
									mImageView.setImageBitmapResetBase(
											mTempBitmap, true);
								}

							} catch (Exception e) {
								e.printStackTrace();
							}

						}
					});
			menu = new SlidingMenu(this);

			menu.setMenu("resize");

			findViewById(R.id.ok).setOnClickListener(
					new View.OnClickListener() {
						public void onClick(View v) {
							onSaveClicked();
						}
					});

			findViewById(R.id.cancel).setOnClickListener(
					new View.OnClickListener() {
						public void onClick(View v) {
							// Cancel leaves finalBitmap untouched and only reports
							// RESULT_CANCELED.
							setResult(RESULT_CANCELED);
							Intent returnIntent = new Intent();
							setResult(RESULT_CANCELED, returnIntent);
							finish();
						}
					});

			// The first preview is the unscaled source image.
			mImageView.setImageBitmapResetBase(finalBitmap_temp, true);

		}
} catch(Exception ex) {
	ex.printStackTrace();
}

	}

	// on Save click
	private void onSaveClicked() {

		// Checks the range again because the key handlers store out-of-range values in the fields
		// before they warn about them.
		if (new_resizedWidth > 1800 || new_resizedHeight > 1800) {
			Toast
					.makeText(
							getApplicationContext(),
							Constants.Messages.ERROR_MESSAGE,
							Toast.LENGTH_SHORT).show();
		} else if (new_resizedWidth < 10 || new_resizedHeight < 10) {
			Toast
					.makeText(
							getApplicationContext(),
							Constants.Messages.ERROR_MESSAGE,
							Toast.LENGTH_SHORT).show();
		} else {

			// If no resize was ever applied, the original bitmap is returned as the result.
			if (mTempBitmap == null) {
				mTempBitmap = finalBitmap_temp;
			}
			// Sets the shared BaseActivity fields that carry the edited image and the save flag
			// out of this screen.
			edit_save_flag = true;
			finalBitmap = mTempBitmap;

			Intent returnIntent = new Intent();
			setResult(RESULT_OK, returnIntent);
			finish();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Cancels any decoding registered under mDecodingThreads whenever the screen leaves the
		// foreground.
		BitmapManager.instance().cancelThreadDecoding(mDecodingThreads);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Back reports RESULT_CANCELED, just like the Cancel button.
		Intent returnIntent = new Intent();
		setResult(RESULT_CANCELED, returnIntent);
		finish();
	}

	// ondestroy of the Activity
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	// finishing the activity
	@Override
	public void finish() {
		super.finish();
		// Every exit path goes through this override (OK, Cancel, Back and a missing source
		// bitmap), so each one plays the flip transition.
		overridePendingTransition(R.anim.righttoleft_flip,
				R.anim.lefttoright_flip);
	}

	/**
	 * Recycles the preview only if it is not already recycled, then drops the reference. A second
	 * call finds null and does nothing.
	 */
	public void clearBitmaps() {

		try {
			if (mTempBitmap != null && ! mTempBitmap.isRecycled()) {
				mTempBitmap.recycle();
			}

			mTempBitmap = null;
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

}
