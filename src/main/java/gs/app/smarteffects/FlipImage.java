/*
 * Flips an image horizontally or vertically and hands it back through inherited fields. onCreate
 * copies the inherited finalBitmap_temp into mBitmap. Each flip button replaces mBitmap with a
 * flipped copy of its current value and redisplays it. Save publishes mBitmap as finalBitmap with
 * RESULT_OK, while Cancel and Back return RESULT_CANCELED and leave finalBitmap as it was.
 */
package gs.app.smarteffects;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import gs.app.imageviewhelperclasses.GenericView;
import gs.app.manager.BitmapManager;
import gs.app.smartimageeditor.BaseActivity;
import gs.app.smartpreferences.DataPreference;
import gs.app.utilities.Util;
import gs.photo.editor.R;

/**
This class lets the user flip the image in horizontal or vertical direction
 */
public class FlipImage extends BaseActivity {
	private final BitmapManager.ThreadSet mDecodingThreads = new BitmapManager.ThreadSet();
	private GenericView mImageView; // view that present the final image
	/**
	 * Working image: it starts as finalBitmap_temp and is replaced on every flip, so successive
	 * flips build on each other.
	 */
	private Bitmap mBitmap; // final mBitmap image for mPreview
	boolean mWaitingToPick;
	/**
	 * Holds the bitmap that was shown just before the most recent flip; clearBitmaps recycles it.
	 */
	private Bitmap processed;// temp for process bitmap

	@Override
	public void onCreate(Bundle icicle) {

		try {
			super.onCreate(icicle);
			requestWindowFeature(Window.FEATURE_NO_TITLE); // Remove title bar
			setContentView(R.layout.flipimage);
			RelativeLayout main_layout = (RelativeLayout) findViewById(R.id.main_layout);
			DataPreference appPrefs = new DataPreference(getApplicationContext());
			main_layout.setBackgroundColor(appPrefs.getColor());
			overridePendingTransition(R.anim.righttoleft, R.anim.lefttoright);
			setAds();
			mImageView = (GenericView) findViewById(R.id.image);
			// Without a source image there is nothing to flip, so the activity closes before any
			// button listener is attached.
			if (finalBitmap_temp == null) {
				finish();
				return;
			}
			mBitmap = finalBitmap_temp;
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			((TextView) findViewById(R.id.title)).setText(R.string.editor_flip_text);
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
							onSaveClicked();
						}
					});

			findViewById(R.id.flip_h).setOnClickListener(
					new View.OnClickListener() {
						public void onClick(View v) {

							processed = mBitmap;
							mBitmap = Util.flip(mBitmap, 2); // horizontal
							mImageView.setImageBitmapResetBase(mBitmap, true);
						}
					});

			findViewById(R.id.flip_v).setOnClickListener(
					new View.OnClickListener() {
						public void onClick(View v) {
							processed = mBitmap;
							mBitmap = Util.flip(mBitmap, 1); // vertical
							mImageView.setImageBitmapResetBase(mBitmap, true);
						}
					});
			mImageView.setImageBitmapResetBase(mBitmap, true);
		} catch (Exception ex) {
           Toast.makeText(getApplicationContext(), "Error Occured. Please try again later!", Toast.LENGTH_SHORT).show();
			ex.printStackTrace();
		}
	}

	private void onSaveClicked() {
		// Save the mBitmap
		edit_save_flag = true;
		// Only Save copies the working image out; the caller sees the flipped result through the
		// inherited finalBitmap together with edit_save_flag.
		finalBitmap = mBitmap;
		Intent returnIntent = new Intent();
		setResult(RESULT_OK, returnIntent);
		finish();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Asks BitmapManager to cancel any decoding registered in this activity's ThreadSet once
		// the screen is paused.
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
		// The exit animation is set after super.finish, so Save, Cancel and Back all leave with
		// the same transition.
		overridePendingTransition(R.anim.righttoleft_flip,
				R.anim.lefttoright_flip);
	}

	private void clearBitmaps() 
	{
		try 
		{

			// Recycles the bitmap only while it is still live and then nulls the field, so
			// repeated calls do nothing.
			if (processed != null && !processed.isRecycled()) 
			{
				processed.recycle();
			}
			processed = null;
			
		} 
		catch (Exception e) 
		{
          e.printStackTrace();
		}

	}

}
