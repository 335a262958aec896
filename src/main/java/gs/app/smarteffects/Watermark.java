/*
 * Lets the user stamp a line of text onto the editor's current picture. Typing in the EditText
 * mirrors the text into a movable overlay TextView. The color picker and size spinner style that
 * overlay, and on Honeycomb and later ZoomListenter handles its position and the picture's shown
 * scale. The opacity bar only sets the alpha used when the text is drawn. Pressing OK with
 * non-empty text makes waterMark draw the text onto a copy of finalBitmap_temp, and onSaveClicked
 * passes that copy to the base activity's finalBitmap with RESULT_OK, while cancel and back return
 * RESULT_CANCELED.
 */
package gs.app.smarteffects;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import gs.app.helperclasses.ZoomListenter;
import gs.app.imageviewhelperclasses.GenericView;
import gs.app.manager.BitmapManager;
import gs.app.slidingmenu.SlidingMenu;
import gs.app.smartimageeditor.BaseActivity;
import gs.app.smartpreferences.DataPreference;
import gs.photo.editor.R;

import java.util.ArrayList;

import net.margaritov.preference.colorpicker.ColorPickerDialog;

public class Watermark extends BaseActivity implements
		ColorPickerDialog.OnColorChangedListener {

	private GenericView mImageView;
	boolean mWaitingToPick;
	private Bitmap mTempBitmap;
	private EditText watermarkText;
	private TextView moveableText;
	private SeekBar opaqueSeek;
	/**
	 * Alpha 0..255 for the saved text; starts fully opaque to match the bar's starting progress.
	 */
	private int opacityValue = 255;
	/**
	 * Text color, white until the picker reports another; used both for the overlay and for the
	 * final drawing.
	 */
	private int color;
	private SlidingMenu menu;
	private final BitmapManager.ThreadSet mDecodingThreads = new BitmapManager.ThreadSet();
	private Spinner text_size_spinner;
	private ArrayList<String> text_size_list;
	private TextView opacity_text;
	/**
	 * True when ZoomListenter is attached, which is the only case in which the saved position and
	 * scale are read from it.
	 */
	private boolean sdk_chk = false;
	/**
	 * Text position in bitmap pixels; without the touch listener it stays at 0,0, which drawText
	 * treats as the left end of the text baseline.
	 */
	private int x = 0;
	private int y = 0;

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		// Any exception during setup is only printed; the steps after it are skipped and the
		// screen stays open.
		try {
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

			setContentView(R.layout.watermark_new);

			RelativeLayout main_layout = (RelativeLayout) findViewById(R.id.watermark_main_layout);
			DataPreference appPrefs = new DataPreference(getApplicationContext());
			main_layout.setBackgroundColor(appPrefs.getColor());
			overridePendingTransition(R.anim.righttoleft, R.anim.lefttoright);

			setAds();

			DisplayMetrics metrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(metrics);
			int screen_width = metrics.widthPixels;
			int screen_height = metrics.heightPixels;

			opacity_text = (TextView) findViewById(R.id.opacity_label);
			opacity_text.setText("Opacity: 255");
			
			final TextView title_text = (TextView) findViewById(R.id.title);

			title_text.setText(R.string.editor_watermark_text);

			// Without an image, the screen closes and nothing below is wired.
			if (finalBitmap_temp == null) {

				finish();

			} else {

				mImageView = (GenericView) findViewById(R.id.image);
				mImageView.setImageBitmapResetBase(finalBitmap_temp, true);

				moveableText = (TextView) findViewById(R.id.moveable_textview);
				
				try {
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
						sdk_chk = true;
						moveableText.setOnTouchListener(new ZoomListenter(
								mImageView, finalBitmap_temp.getWidth()));
					} else {
						sdk_chk = false;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				menu = new SlidingMenu(this);
				menu.setMenu();

				findViewById(R.id.cancel).setOnClickListener(
						new View.OnClickListener() {
							public void onClick(View v) {
								Intent returnIntent = new Intent();
								setResult(RESULT_CANCELED, returnIntent);
								finish();
							}
						});

				findViewById(R.id.ok).setOnClickListener(
						new View.OnClickListener() {
							public void onClick(View v) {

								String txtText = moveableText.getText()
										.toString();

								// Empty text makes OK do nothing, so the screen stays open.
								if (txtText != null && txtText.length() > 0) {

									// the touch listener tracks the dragged text position
									// and the picture's shown scale there
									float scale = 1;
									if (sdk_chk) {
										x = (int) ZoomListenter.x;
										y = (int) ZoomListenter.y;
										scale = ZoomListenter.scale;
									}

									Point p = new Point();
									p.set(x, y);

									// getTextSize() returns screen pixels while the spinner sets
									// scaled units; dividing by the picture's shown scale keeps the
									// size the text has over the picture.
									mTempBitmap = waterMark(finalBitmap_temp,
											txtText, p, color, opacityValue,
											(int) (moveableText.getTextSize() / scale), false);
									
									onSaveClicked();
								}
							}
						});

				watermarkText = (EditText) findViewById(R.id.waterMarkText);

				watermarkText.setOnKeyListener(new View.OnKeyListener() {

					@Override
					public boolean onKey(View v, int keyCode, KeyEvent event) {
						// Every key event copies the field into the overlay; Enter on key-down
						// also hides the keyboard, and returning true reports that key as handled.
						boolean keyStatus = false;
						if ((event.getAction() == KeyEvent.ACTION_DOWN)
								&& (keyCode == KeyEvent.KEYCODE_ENTER)) {
							moveableText.setText(watermarkText.getText()
									.toString());
							InputMethodManager imm = (InputMethodManager) Watermark.this
									.getSystemService(Context.INPUT_METHOD_SERVICE);
							imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
							keyStatus = true;

						} else {
							moveableText.setText(watermarkText.getText()
									.toString());
						}
						return keyStatus;
					}

				});

				color = Color.WHITE;

				LinearLayout mColorPickerbtn = (LinearLayout) findViewById(R.id.colorpicker);

				mColorPickerbtn.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						ColorPickerDialog mDialog = new ColorPickerDialog(
								Watermark.this, color);

						mDialog.setOnColorChangedListener(Watermark.this);
						// With the alpha slider hidden, transparency comes only from the opacity
						// bar.
						mDialog.setAlphaSliderVisible(false);
						mDialog.setHexValueEnabled(true);

						mDialog.show();
					}
				});

				opaqueSeek = (SeekBar) findViewById(R.id.OpacitySeekBar);
				opaqueSeek.setMax(255);
				opaqueSeek.setProgress(255);

				opaqueSeek
						.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

							@Override
							public void onProgressChanged(SeekBar seekBar,
									int arg1, boolean arg2) {
								try {

									// Read on every move; the overlay preview itself is not faded,
									// and the value only takes effect when waterMark draws.
									opacityValue = opaqueSeek.getProgress();

									opacity_text.setText(getString(R.string.editor_watermark_opacity_text)+ ": "
											+ opacityValue);
								} catch (Exception e) {
									Toast.makeText(getApplicationContext(),
											"Failed to set Opacity",
											Toast.LENGTH_SHORT).show();
									e.printStackTrace();
								}
							}

							@Override
							public void onStartTrackingTouch(SeekBar seekBar) {

							}

							@Override
							public void onStopTrackingTouch(SeekBar seekBar) {

							}
						});

				// Size choices passed to setTextSize(float), which treats them as scaled pixels
				// (sp).
				text_size_list = new ArrayList<String>();
				text_size_list.add("10");
				text_size_list.add("11");
				text_size_list.add("12");
				text_size_list.add("14");
				text_size_list.add("16");
				text_size_list.add("18");
				text_size_list.add("20");
				text_size_list.add("22");
				text_size_list.add("24");
				text_size_list.add("26");
				text_size_list.add("28");
				text_size_list.add("30");
				text_size_list.add("32");
				text_size_list.add("34");
				text_size_list.add("36");
				text_size_list.add("38");
				text_size_list.add("40");
				text_size_list.add("42");
				text_size_list.add("44");
				text_size_list.add("46");
				text_size_list.add("48");
				text_size_list.add("50");

				text_size_spinner = (Spinner) findViewById(R.id.size_spinner);

				ArrayAdapter<String> text_size_adapter = new ArrayAdapter<String>(
						this, R.layout.spinner_item, text_size_list);

				text_size_spinner.setAdapter(text_size_adapter);

				text_size_spinner
						.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

							@Override
							public void onItemSelected(AdapterView<?> parent,
									View view, int position, long id) {

								try {
									moveableText.setTextSize(Float
											.parseFloat(text_size_list
													.get(position)));

								} catch (Exception e) {
									e.printStackTrace();
								}
							}

							@Override
							public void onNothingSelected(AdapterView<?> arg0) {

							}
						});
				
				// Index 3 is "14", so the overlay starts at 14 sp.
				text_size_spinner.setSelection(3);

			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Copies src into a new bitmap of the same size and config, then draws the text on top of it,
	 * leaving src untouched. location is the left end of the baseline, and any text past the
	 * bitmap edges is clipped.
	 */
	private Bitmap waterMark(Bitmap src, String watermark, Point location,
			int color, int alpha, int size, boolean underline) {
		int w = src.getWidth();
		int h = src.getHeight();
		Bitmap result = Bitmap.createBitmap(w, h, src.getConfig());

		Canvas canvas = new Canvas(result);
		canvas.drawBitmap(src, 0, 0, null);

		Paint paint = new Paint();
		paint.setColor(color);
		// setAlpha after setColor replaces the color's own alpha: white with alpha 128 draws
		// half-transparent white.
		paint.setAlpha(alpha);
		paint.setTextSize(size);
		paint.setAntiAlias(true);
		// The only caller passes false, so the text is not underlined.
		paint.setUnderlineText(underline);
		canvas.drawText(watermark, location.x, location.y, paint);

		return result;
	}

	/**
	 * Lays the view out in an 80 by 100 box and draws it into an ARGB_8888 bitmap of that size,
	 * cutting off anything past that box; the call also changes the view's layout.
	 */
	private Bitmap convert_text_into_bitmap(TextView tv) {

		Bitmap textBitmap = Bitmap.createBitmap(80, 100, Bitmap.Config.ARGB_8888);

		Canvas c = new Canvas(textBitmap);
		tv.layout(0, 0, 80, 100);
		tv.draw(c);

		return textBitmap;
	}

	private void onSaveClicked() {

		// Falls back to the unchanged image when no watermarked copy exists.
		if (mTempBitmap == null) {
			mTempBitmap = finalBitmap_temp;
		}

		edit_save_flag = true;
		finalBitmap = mTempBitmap;
		Intent returnIntent = new Intent();
		setResult(RESULT_OK, returnIntent);
		finish();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Asks the shared BitmapManager to stop decoding tied to this screen's thread set when the
		// screen leaves the foreground.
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
	 * Called by ColorPickerDialog with the picked color; the overlay text and the picker button
	 * both show it, and the next OK draws with it.
	 */
	@Override
	public void onColorChanged(int pcolor) {
		color = pcolor;
		moveableText.setTextColor(color);

		LinearLayout mColorPickerbtn = (LinearLayout) findViewById(R.id.colorpicker);

		mColorPickerbtn.setBackgroundColor(pcolor);
	}

}
