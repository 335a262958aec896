package gs.app.smartcamera;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import gs.app.utilities.Util;

import java.util.ArrayList;

/**
 * The transparent layer over the camera preview that holds the stickers. init chooses the next
 * sticker (a drawable, or a picture file) and loadImages places it in the middle of the view. One
 * finger drags the sticker under it, a second finger scales it by how far the two fingers move
 * apart. What onDraw draws is what FunnyCamera takes from the drawing cache as the sticker layer.
 */
public class PhotoSortrView extends View {

	private final ArrayList<Sticker> stickers = new ArrayList<Sticker>();
	private Sticker active; // the sticker under the finger
	private int nextId;
	private boolean nextFromResource;
	private String nextPath;
	private float lastX, lastY, startSpan, startScale;

	public PhotoSortrView(Context context) {
		super(context);
	}

	public PhotoSortrView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void init(Activity activity, int id, boolean fromResource, String path) {
		nextId = id;
		nextFromResource = fromResource;
		nextPath = path;
	}

	/**
	 * Adds the sticker chosen by init. A picture file is read through Util.getBitmap, so it comes
	 * no larger than Constants.IMAGE_MAX_SIZE.
	 */
	public void loadImages(Context context) {
		Drawable d = nextFromResource ? context.getResources().getDrawable(nextId)
				: new BitmapDrawable(context.getResources(), Util.getBitmap(nextPath, context.getContentResolver()));
		stickers.add(new Sticker(d, getWidth() / 2f, getHeight() / 2f));
		invalidate();
	}

	public void unloadImages() {
		stickers.clear();
		active = null;
		invalidate();
	}

	/**
	 * The D-pad centre key puts the newest sticker back where and as it was placed.
	 */
	public void trackballClicked() {
		if (stickers.isEmpty())
			return;
		Sticker s = stickers.get(stickers.size() - 1);
		s.x = getWidth() / 2f;
		s.y = getHeight() / 2f;
		s.scale = 1;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		for (Sticker s : stickers)
			s.draw(canvas);
	}

	/**
	 * A touch that misses every sticker is not taken, so it reaches the views below.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// the topmost sticker under the finger, the newest being on top
			active = null;
			for (int i = stickers.size() - 1; i >= 0 && active == null; i--)
				if (stickers.get(i).contains(event.getX(), event.getY()))
					active = stickers.get(i);
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			if (active != null && event.getPointerCount() == 2) {
				startSpan = span(event);
				startScale = active.scale;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (active == null)
				break;
			if (event.getPointerCount() > 1) {
				if (startSpan > 0)
					active.scale = startScale * span(event) / startSpan;
			} else {
				active.x += event.getX() - lastX;
				active.y += event.getY() - lastY;
			}
			invalidate();
			break;
		case MotionEvent.ACTION_POINTER_UP:
			// the finger still down goes on dragging from where it is
			int i = event.getActionIndex() == 0 ? 1 : 0;
			lastX = event.getX(i);
			lastY = event.getY(i);
			startSpan = 0;
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			active = null;
			break;
		}
		lastX = event.getX();
		lastY = event.getY();
		return active != null;
	}

	private static float span(MotionEvent event) {
		return (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
	}

	/**
	 * One sticker: its picture, centre and scale against the picture's own size.
	 */
	private static class Sticker {
		Drawable drawable;
		float x, y, scale = 1;

		Sticker(Drawable drawable, float x, float y) {
			this.drawable = drawable;
			this.x = x;
			this.y = y;
		}

		boolean contains(float px, float py) {
			return Math.abs(px - x) <= drawable.getIntrinsicWidth() * scale / 2
					&& Math.abs(py - y) <= drawable.getIntrinsicHeight() * scale / 2;
		}

		void draw(Canvas canvas) {
			float w = drawable.getIntrinsicWidth() * scale / 2, h = drawable.getIntrinsicHeight() * scale / 2;
			drawable.setBounds((int) (x - w), (int) (y - h), (int) (x + w), (int) (y + h));
			drawable.draw(canvas);
		}
	}
}
