/*
 * Finds up to three faces in finalBitmap_temp and hands the area around each face's eyes to
 * Util.removeRedEye. A tap on the repair button starts a background task. The task copies the
 * picture to RGB_565 for FaceDetector, turns each detected face into a clipped eye box in
 * handleFace, and stores the repaired picture in mTempBitmap, which onPostExecute shows. OK hands
 * back mTempBitmap, or the original if no repair succeeded, through finalBitmap with RESULT_OK.
 * Cancel frees the working bitmaps and finishes with RESULT_CANCELED.
 */
package gs.app.smarteffects;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.FaceDetector;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import gs.app.imageviewhelperclasses.GenericView;
import gs.app.manager.BitmapManager;
import gs.app.smartimageeditor.BaseActivity;
import gs.app.smartpreferences.DataPreference;
import gs.app.utilities.Util;
import gs.photo.editor.R;

public class RedEyeRemover extends BaseActivity 
{
	
	private GenericView mImageView;
	 boolean mWaitingToPick;
	private ProgressDialog progressDialog;
	

	/**
	 * mFaceBitmap is the RGB_565 copy used only for detection. mTempBitmap holds the repaired
	 * picture and stays null until a run succeeds.
	 */
	private Bitmap mFaceBitmap;
	private Bitmap mTempBitmap;
	
	final int MAX_FACES = 3; // number of faces to detect
	
	private final BitmapManager.ThreadSet mDecodingThreads = new BitmapManager.ThreadSet();
	FaceDetector.Face[] mFaces = new FaceDetector.Face[MAX_FACES];
	int mNumFaces;
	/**
	 * handleFace multiplies each face midpoint by mScale. At 1 the detected coordinates are used
	 * as they are, since detection runs on a copy of the same size as finalBitmap_temp.
	 */
	float mScale = 1;
	
	
	public void onCreate(Bundle icicle) {

		super.onCreate(icicle);
		
		try {
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.repair_new);
			overridePendingTransition(R.anim.righttoleft, R.anim.lefttoright);
			
			RelativeLayout main_layout=(RelativeLayout) findViewById(R.id.portrait_repair_main_layout);
			DataPreference appPrefs = new DataPreference(getApplicationContext());
			main_layout.setBackgroundColor(appPrefs.getColor());
			setAds();
			mImageView = (GenericView) findViewById(R.id.image);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

			TextView tv = (TextView) findViewById(R.id.title);
			tv.setText(R.string.redeye_auto_remove_text);

			findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					onSaveClicked();
				}
			});
			
			findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Neither working bitmap is handed back on cancel, so both are recycled before
					// finishing.
					if (mFaceBitmap != null)
						mFaceBitmap.recycle();
					if (mTempBitmap != null)
						mTempBitmap.recycle();
					Intent returnIntent = new Intent();
					setResult(RESULT_CANCELED,returnIntent);
					finish();
				}
			});

			ImageButton apply = (ImageButton) findViewById(R.id.repair);
			apply.setImageResource(R.drawable.red_eye_btn);          
			apply.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v)
				{
					progressDialog = ProgressDialog.show(RedEyeRemover.this, "", "Loading...");
					new AsyncTask<Integer, Integer, Boolean>() {
						// The task keeps its own dialog, shown in onPreExecute and dismissed in
						// onPostExecute, apart from the activity's progressDialog field.
						ProgressDialog progressDialog;
						
						protected void onPreExecute() {
							
					        progressDialog = ProgressDialog.show(RedEyeRemover.this, "", "Loading...");
						}
						
							@Override
							protected Boolean doInBackground(Integer... params) {
								try
								{
									clearBitmaps();
									// This local array shadows the field mFaces.
									FaceDetector.Face[] mFaces = new FaceDetector.Face[MAX_FACES];
									// FaceDetector works only on RGB_565 bitmaps, and the width
									// and height it is built with must match the bitmap given to
									// findFaces, so both come from this copy.
									mFaceBitmap = finalBitmap_temp.copy(Bitmap.Config.RGB_565, true);
									int mFaceWidth = mFaceBitmap.getWidth();
									int mFaceHeight = mFaceBitmap.getHeight();
									
									FaceDetector faceDetector = new FaceDetector(mFaceWidth, mFaceHeight, MAX_FACES);
									// count is the number of faces found, at most MAX_FACES. Only
									// the first count slots are filled, so handleFace loops to
									// count rather than to the array length.
									int count = faceDetector.findFaces(mFaceBitmap, mFaces);
							    
									Rect[] facesRectangles = handleFace(mFaces, count);
									// With no faces found, count is 0 and an empty array is
									// passed.
									mTempBitmap = Util.removeRedEye(finalBitmap_temp, facesRectangles);
								    
								}
								catch(Exception e)
								{
									e.printStackTrace();
									// Any exception, for example from the copy or the detector,
									// ends the run with false, and mTempBitmap stays null as
									// clearBitmaps left it.
									return false;
								}
								return true;								
							}	
							
						@Override
						protected void onPostExecute(Boolean result)	{						
							progressDialog.dismiss();
							// After a failure mTempBitmap is null: the picture is shown as it was,
							// as OK would hand it back, and the user is told.
							mImageView.setImageBitmapResetBase(result ? mTempBitmap : finalBitmap_temp, true);
							if (!result)
								Toast.makeText(getApplicationContext(), "Failed to Remove Red Eye", Toast.LENGTH_SHORT).show();
						}
						
			    }.execute();
					
					Thread dialogPrgrs = new Thread() 
					{
						public void run()
						{
							progressDialog.dismiss();
						}
					}; dialogPrgrs.start();
				}
			});
			mImageView.setImageBitmapResetBase(finalBitmap_temp, true);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * Builds one rectangle around the eyes of each detected face, in finalBitmap_temp's
	 * coordinates. Horizontally it spans one eye distance on either side of the midpoint;
	 * vertically it spans a quarter of that distance above and a third below. Midpoint (200,150)
	 * with eye distance 80 gives 120..280 by 130..176.67, stored after truncation as Rect(120,
	 * 130, 280, 176).
	 */
	private Rect[] handleFace(FaceDetector.Face[] mFaces,int count)
	{
		int left = 0;
		
		PointF point = new PointF();
		Rect[] facesRectangles = new Rect[count];
		float[] FaceDistances = new float[count];
		
		int bitmapWidth = finalBitmap_temp.getWidth();
		int bitmapHeight = finalBitmap_temp.getHeight();
		
		for (int i = 0; i < count; i++) {
			
			mFaces[i].getMidPoint(point);
			point.x *= mScale;
			point.y *= mScale;
			
			int midPointX = (int) point.x;
			int midPointY = (int) point.y;
			float mEyesDist = mFaces[i].eyesDistance();
			FaceDistances[i] = mEyesDist;
			
			// The whole bitmap, used as the clipping bounds; left stays 0.
			Rect mFacearea = new Rect(left, 0, bitmapWidth,
					bitmapHeight);
			// area around the eyes, clipped to the bitmap
			RectF rectF = new RectF(midPointX - FaceDistances[i],
					midPointY - FaceDistances[i] / 4.0F,
					midPointX + FaceDistances[i], midPointY + FaceDistances[i]
							/ 3.0F);
			
			// Each overflow is removed by cutting that side back to the bitmap's edge, so the part of
			// the box inside the bitmap stays as it was. A left edge at -20 moves to 0 and the other
			// sides stay.
			if (rectF.left < mFacearea.left)
				rectF.left = mFacearea.left;

			if (rectF.top < mFacearea.top) {
				rectF.top = mFacearea.top;
			}

			if (rectF.right > mFacearea.right) {
				rectF.right = mFacearea.right;
			}

			if (rectF.bottom > mFacearea.bottom) {

				rectF.bottom = mFacearea.bottom;
			}
			facesRectangles[i] = new Rect();
			// The casts truncate toward zero, so fractional edges move down to whole pixels.
			facesRectangles[i].set((int) rectF.left, (int) rectF.top, (int) rectF.right, (int) rectF.bottom);
		}
		return facesRectangles;

	}
	
	
	private void onSaveClicked() {
		// Without a successful run mTempBitmap is null, so the original picture is returned
		// unchanged.
		if(mTempBitmap == null){
			mTempBitmap = finalBitmap_temp;
		}
		edit_save_flag =true;
		
		finalBitmap =  mTempBitmap;
		Intent returnIntent = new Intent();
		setResult(RESULT_OK,returnIntent);
		finish();
	
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Cancels any BitmapManager decoding tied to this activity's thread set when the activity
		// is paused.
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
	 * The cancel button, back and save all close through here, so the flip animation plays on
	 * each.
	 */
	public void finish(){
		super.finish();
		overridePendingTransition(R.anim.righttoleft_flip, R.anim.lefttoright_flip);
	}
	/**
	 * Called before each run, so a repeated tap frees the previous face copy. The previous result
	 * is only dropped, since the image view shows it until onPostExecute sets the new one.
	 */
	public void clearBitmaps(){
		try {
			if (mFaceBitmap != null) {
				if (!mFaceBitmap.isRecycled()) {
					mFaceBitmap.recycle();
				}
			}
			mTempBitmap = null;
			mFaceBitmap = null;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
