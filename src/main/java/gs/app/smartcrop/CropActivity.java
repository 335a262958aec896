package gs.app.smartcrop;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import gs.app.smartimageeditor.BaseActivity;
import gs.app.smartpreferences.DataPreference;
import gs.photo.editor.R;

/**
 * Shows finalBitmap_temp with a crop rectangle that the user moves and resizes by touch. On OK
 * the part of the bitmap inside the rectangle is handed back through finalBitmap.
 */
public class CropActivity extends BaseActivity {

	private CropView mCropView;

	@Override
	public void onCreate(Bundle icicle) {

		try {
			super.onCreate(icicle);
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.crop_image);
			RelativeLayout main_layout = (RelativeLayout) findViewById(R.id.main_layout);
			DataPreference appPrefs = new DataPreference(getApplicationContext());
			main_layout.setBackgroundColor(appPrefs.getColor());
			overridePendingTransition(R.anim.righttoleft, R.anim.lefttoright);
			setAds();
			mCropView = (CropView) findViewById(R.id.crop_view);
			// Without an image from the calling screen there is nothing to crop.
			if (finalBitmap_temp == null) {
				finish();
				return;
			}
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			((TextView) findViewById(R.id.title)).setText(R.string.editor_crop_text);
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
			mCropView.setBitmap(finalBitmap_temp);
		} catch (Exception ex) {
			Toast.makeText(getApplicationContext(), "Error Occured. Please try again later!", Toast.LENGTH_SHORT).show();
			ex.printStackTrace();
		}
	}

	private void onSaveClicked() {
		// The rectangle is read in bitmap pixels, so the cut does not depend on the screen size.
		Rect r = mCropView.getCropRect();
		edit_save_flag = true;
		finalBitmap = Bitmap.createBitmap(finalBitmap_temp, r.left, r.top, r.width(), r.height());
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

	/**
	 * Draws the bitmap fitted and centred in the view, with the crop rectangle over it. A touch
	 * near an edge or corner drags that edge or corner, a touch inside the rectangle moves it;
	 * the rectangle stays on the picture.
	 */
	public static class CropView extends View {

		private Bitmap mBitmap;
		private final RectF mImageRect = new RectF(); // where the bitmap is drawn
		private final RectF mCrop = new RectF(); // the crop rectangle, in view coordinates
		private final Paint mPaint = new Paint();
		private float mScale = 1, mReach, mLastX, mLastY;
		private boolean mLeft, mTop, mRight, mBottom, mMove;

		public CropView(Context context, AttributeSet attrs) {
			super(context, attrs);
			// How far from an edge a finger still takes hold of it.
			mReach = 24 * getResources().getDisplayMetrics().density;
			mPaint.setStyle(Paint.Style.STROKE);
			mPaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
			mPaint.setColor(Color.WHITE);
		}

		public void setBitmap(Bitmap bitmap) {
			mBitmap = bitmap;
			fit(getWidth(), getHeight());
		}

		@Override
		protected void onSizeChanged(int w, int h, int oldw, int oldh) {
			fit(w, h);
		}

		/**
		 * The rectangle starts an eighth of the picture in from each of its sides.
		 */
		private void fit(int w, int h) {
			if (mBitmap == null || w == 0 || h == 0)
				return;
			mScale = Math.min((float) w / mBitmap.getWidth(), (float) h / mBitmap.getHeight());
			float iw = mBitmap.getWidth() * mScale, ih = mBitmap.getHeight() * mScale;
			mImageRect.set((w - iw) / 2, (h - ih) / 2, (w + iw) / 2, (h + ih) / 2);
			mCrop.set(mImageRect);
			mCrop.inset(iw / 8, ih / 8);
			invalidate();
		}

		@Override
		protected void onDraw(Canvas canvas) {
			if (mBitmap == null)
				return;
			canvas.drawBitmap(mBitmap, null, mImageRect, null);
			canvas.drawRect(mCrop, mPaint);
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			float x = event.getX(), y = event.getY();
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				boolean inX = x > mCrop.left - mReach && x < mCrop.right + mReach;
				boolean inY = y > mCrop.top - mReach && y < mCrop.bottom + mReach;
				mLeft = inY && Math.abs(x - mCrop.left) < mReach;
				mRight = inY && !mLeft && Math.abs(x - mCrop.right) < mReach;
				mTop = inX && Math.abs(y - mCrop.top) < mReach;
				mBottom = inX && !mTop && Math.abs(y - mCrop.bottom) < mReach;
				mMove = !(mLeft || mRight || mTop || mBottom) && mCrop.contains(x, y);
				break;
			case MotionEvent.ACTION_MOVE:
				// An edge keeps at least one reach from the opposite one.
				if (mMove)
					mCrop.offset(clamp(x - mLastX, mImageRect.left - mCrop.left, mImageRect.right - mCrop.right),
							clamp(y - mLastY, mImageRect.top - mCrop.top, mImageRect.bottom - mCrop.bottom));
				if (mLeft)
					mCrop.left = clamp(x, mImageRect.left, mCrop.right - mReach);
				if (mRight)
					mCrop.right = clamp(x, mCrop.left + mReach, mImageRect.right);
				if (mTop)
					mCrop.top = clamp(y, mImageRect.top, mCrop.bottom - mReach);
				if (mBottom)
					mCrop.bottom = clamp(y, mCrop.top + mReach, mImageRect.bottom);
				invalidate();
				break;
			}
			mLastX = x;
			mLastY = y;
			return true;
		}

		private static float clamp(float v, float min, float max) {
			return Math.max(min, Math.min(v, max));
		}

		/**
		 * The crop rectangle in bitmap pixels.
		 */
		public Rect getCropRect() {
			return new Rect(Math.round((mCrop.left - mImageRect.left) / mScale),
					Math.round((mCrop.top - mImageRect.top) / mScale),
					Math.round((mCrop.right - mImageRect.left) / mScale),
					Math.round((mCrop.bottom - mImageRect.top) / mScale));
		}
	}
}
