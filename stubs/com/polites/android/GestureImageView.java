/*
 * Stand-in for com.polites.android.GestureImageView (a gesture image view library), own code
 * written from this project's calls: an ImageView whose bitmap is pinch-zoomed and dragged with its
 * image matrix, between the minimum and maximum scale; disabled, it takes no gestures.
 */
package com.polites.android;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * Scale 1 is the fitted view: the picture fitted and centred. Pinching zooms around the fingers,
 * dragging moves the picture.
 */
public class GestureImageView extends ImageView {

	private final Matrix matrix = new Matrix();
	private float minScale = 0.5f, maxScale = 5f;
	private float scale = 1f, dx, dy;
	private boolean strict, recycle;
	private float lastX, lastY, lastSpan;

	public GestureImageView(Context context) {
		super(context);
		setScaleType(ScaleType.MATRIX);
	}

	public GestureImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.MATRIX);
	}

	/**
	 * The picture is always placed by the view's own matrix, whatever type is asked for.
	 */
	@Override
	public void setScaleType(ScaleType scaleType) {
		super.setScaleType(ScaleType.MATRIX);
	}

	public void setMinScale(float minScale) {
		this.minScale = minScale;
	}

	public void setMaxScale(float maxScale) {
		this.maxScale = maxScale;
	}

	/**
	 * Strict: a drag cannot take the picture's centre out of the view.
	 */
	public void setStrict(boolean strict) {
		this.strict = strict;
	}

	/**
	 * Recycle: a bitmap replaced by setImageBitmap is recycled.
	 */
	public void setRecycle(boolean recycle) {
		this.recycle = recycle;
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		Drawable d = getDrawable();
		Bitmap old = d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap() : null;
		super.setImageBitmap(bm);
		if (recycle && old != null && old != bm && !old.isRecycled()) {
			old.recycle();
		}
	}

	public void reset() {
		resetFornextImg();
		redraw();
	}

	/**
	 * The next picture shown, after redraw, comes up in the fitted view.
	 */
	public void resetFornextImg() {
		scale = 1f;
		dx = 0;
		dy = 0;
	}

	/**
	 * Places the current picture at the current zoom and drag.
	 */
	public void redraw() {
		Drawable d = getDrawable();
		if (d == null || getWidth() == 0 || d.getIntrinsicWidth() <= 0) {
			return;
		}
		float s = scale * Math.min((float) getWidth() / d.getIntrinsicWidth(),
				(float) getHeight() / d.getIntrinsicHeight());
		matrix.setScale(s, s);
		matrix.postTranslate((getWidth() - d.getIntrinsicWidth() * s) / 2 + dx,
				(getHeight() - d.getIntrinsicHeight() * s) / 2 + dy);
		setImageMatrix(matrix);
		invalidate();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		redraw();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled() || getDrawable() == null) {
			return false;
		}
		// The fingers' centre and mean distance from it, leaving out a finger going up.
		int action = event.getActionMasked();
		int up = action == MotionEvent.ACTION_POINTER_UP ? event.getActionIndex() : -1;
		int n = 0;
		float x = 0, y = 0, span = 0;
		for (int i = 0; i < event.getPointerCount(); i++) {
			if (i != up) {
				x += event.getX(i);
				y += event.getY(i);
				n++;
			}
		}
		x /= n;
		y /= n;
		for (int i = 0; i < event.getPointerCount(); i++) {
			if (i != up) {
				span += Math.hypot(event.getX(i) - x, event.getY(i) - y) / n;
			}
		}
		if (action == MotionEvent.ACTION_MOVE) {
			if (n > 1 && lastSpan > 0) {
				float k = Math.max(minScale, Math.min(maxScale, scale * span / lastSpan)) / scale;
				scale *= k;
				// Zooms around the fingers: the point under them stays under them.
				dx = (dx - (lastX - getWidth() / 2f)) * k + (lastX - getWidth() / 2f);
				dy = (dy - (lastY - getHeight() / 2f)) * k + (lastY - getHeight() / 2f);
			}
			dx += x - lastX;
			dy += y - lastY;
			if (strict) {
				dx = Math.max(-getWidth() / 2f, Math.min(getWidth() / 2f, dx));
				dy = Math.max(-getHeight() / 2f, Math.min(getHeight() / 2f, dy));
			}
			redraw();
		}
		lastX = x;
		lastY = y;
		lastSpan = span;
		return true;
	}
}
