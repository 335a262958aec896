/*
 * Lets the user pick an opacity from 0 to 255 for finalBitmap_temp and, on OK, writes it into the
 * pixels. While the seek bar moves, only the image view's alpha changes, and the chosen value is
 * kept in opacity. onSaveClicked then runs adjustOpacity on finalBitmap_temp, stores the result in
 * finalBitmap and finishes with RESULT_OK. Cancel and back finish with RESULT_CANCELED without
 * touching the bitmap.
 */
package gs.app.smarteffects;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import gs.app.imageviewhelperclasses.GenericView;
import gs.app.manager.BitmapManager;
import gs.app.smartimageeditor.BaseActivity;
import gs.app.smartpreferences.DataPreference;
import gs.photo.editor.R;

public class Opacity extends BaseActivity {
	private GenericView mImageView;
	boolean mWaitingToPick;
	/**
	 * Starts at 255, fully opaque, to match the seek bar's start and the label's " 255".
	 */
	private int opacity = 255;
	String adjustmentType;
	private SeekBar opacitySeekbar;
	private TextView color_value_text;
	private final BitmapManager.ThreadSet mDecodingThreads = new BitmapManager.ThreadSet();

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.opacity);
		
		RelativeLayout main_layout=(RelativeLayout) findViewById(R.id.adjustment_main_layout);
		DataPreference appPrefs = new DataPreference(getApplicationContext());
		main_layout.setBackgroundColor(appPrefs.getColor());
		overridePendingTransition(R.anim.righttoleft, R.anim.lefttoright);
			
		// The layout has plus and minus buttons, but here they are hidden, so only the seek bar
		// sets the value.
		ImageButton minus = (ImageButton) findViewById(R.id.minus),
				plus = (ImageButton) findViewById(R.id.plus);
		minus.setVisibility(View.GONE);
		plus.setVisibility(View.GONE);
		
		setAds();
		mImageView = (GenericView) findViewById(R.id.image);
		// With no picture to edit, the activity closes at once.
		if (finalBitmap_temp == null) {
			finish();
		} else {
			findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					onSaveClicked();
				}
			});

			findViewById(R.id.cancel).setOnClickListener(
					new View.OnClickListener() {
						public void onClick(View v) {
							Intent returnIntent = new Intent();
							setResult(RESULT_CANCELED,returnIntent);
							finish();
						}
					});

			TextView tv = (TextView) findViewById(R.id.title);
			tv.setText(R.string.editor_opacity_text);

			color_value_text = (TextView) findViewById(R.id.color_value);
			color_value_text.setText(" 255");

			opacitySeekbar = (SeekBar) findViewById(R.id.color_seekbar);
			// The range 0..255 is the alpha range, so the progress can be used directly as an
			// alpha value.
			opacitySeekbar.setMax(255);
			opacitySeekbar.setProgress(255);
			opacitySeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

						public void onStopTrackingTouch(SeekBar seekBar) {
						}

						public void onStartTrackingTouch(SeekBar seekBar) {
						}

						public void onProgressChanged(SeekBar seekBar, int progress,
								boolean fromUser) {

							try {
								// Only the view is faded, as a preview; the bitmap keeps its
								// pixels until OK.
								opacity = opacitySeekbar
										.getProgress();
								mImageView.setAlpha(opacity);
								color_value_text.setText(" " + opacity);
							} catch (Exception e) {
								Toast.makeText(getApplicationContext(),
										"Failed to set Opacity",
										Toast.LENGTH_SHORT).show();
								e.printStackTrace();
							}

						}
					});
			
			mImageView.setImageBitmapResetBase(finalBitmap_temp, true);
		}

	}

	/**
	 * Scales each pixel's alpha by opacity/255 and returns the bitmap it drew on. A mutable input
	 * is drawn on in place and returned itself. An immutable one is first copied into a mutable
	 * ARGB_8888 bitmap, which has an alpha channel.
	 */
	private Bitmap adjustOpacity(Bitmap bitmap, int opacity)
	{
	    Bitmap mutableBitmap;
	    if (bitmap.isMutable())
	    	mutableBitmap = bitmap;
	    else  
	    	mutableBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);

	    Canvas canvas = new Canvas(mutableBitmap);
	    // Builds black with the chosen alpha in the top byte; the mask keeps opacity within
	    // 0..255. For opacity 128 this gives 0x80000000.
	    int colour = (opacity & 0xFF) << 24;
	    // DST_IN keeps the existing pixels and multiplies their alpha by the drawn colour's alpha,
	    // ignoring its colour channels. At opacity 128 an opaque pixel ends with alpha 128, about
	    // half.
	    canvas.drawColor(colour, PorterDuff.Mode.DST_IN);
	    
	    return mutableBitmap;
	}
	
	private void onSaveClicked() {
		edit_save_flag = true;
		// The slider value reaches finalBitmap_temp only here, so moving the slider and then
		// cancelling changes nothing.
		finalBitmap = adjustOpacity(finalBitmap_temp, opacity);
		Intent returnIntent = new Intent();
		setResult(RESULT_OK,returnIntent);
		finish();
	}

	@Override
	protected void onPause() {
		super.onPause();
		BitmapManager.instance().cancelThreadDecoding(mDecodingThreads);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		Intent returnIntent = new Intent();
		setResult(RESULT_CANCELED,returnIntent);
		finish();
	}
	
	@Override
	protected void onDestroy() {
		
		super.onDestroy();
	}
	
	/**
	 * All closing paths here call finish, so the flip animation plays on each of them.
	 */
	public void finish(){
		super.finish();
		overridePendingTransition(R.anim.righttoleft_flip, R.anim.lefttoright_flip);
	}
}
