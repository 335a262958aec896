package gs.app.helperclasses;

import android.annotation.SuppressLint;
import android.graphics.Matrix;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import gs.app.imageviewhelperclasses.GenericView;

/**
 * Touch handler that drags a TextView over the image and records where it was dropped.
 */
public class ZoomListenter implements View.OnTouchListener {

	ImageView parentImage;
	TextView textView = null;
	/**
	 * Static, so the last drop position is shared by every instance and stays readable after the
	 * listener is gone.
	 */
	public static float x = 0;
	public static float y = 0;
	/** Shown size of one picture pixel at the last drop. */
	public static float scale = 1;
	int screenWidht;
	
	public ZoomListenter(GenericView mImageView, int screenWidth) {
		
		this.parentImage = mImageView;
		this.screenWidht = screenWidth;
	}

	@SuppressLint({ "NewApi", "ClickableViewAccessibility" })
	@Override
	public boolean onTouch(View view, MotionEvent event) {
		
			// Assumes the listener is only attached to TextViews; any other view type throws here.
			textView = (TextView) view;
		
			/* move text on touch*/

			switch (event.getAction() & MotionEvent.ACTION_MASK) {

			case MotionEvent.ACTION_DOWN:
				break;
			case MotionEvent.ACTION_POINTER_DOWN:
				break;
			case MotionEvent.ACTION_UP:
				
				/*Finding text coordinates on complete of moving text
				*with respect to image*/
				// The text's left edge and baseline, where the text view is shown on the screen,
				// taken into the image view and back through its image matrix into the picture's
				// pixels.
				int[] image = new int[2], text = new int[2];
				parentImage.getLocationOnScreen(image);
				textView.getLocationOnScreen(text);
				float[] p = { text[0] + textView.getTotalPaddingLeft() - image[0],
						text[1] + textView.getBaseline() - image[1] };
				Matrix inverse = new Matrix();
				parentImage.getImageMatrix().invert(inverse);
				inverse.mapPoints(p);
				x = p[0];
				y = p[1];
				scale = parentImage.getImageMatrix().mapRadius(1);
				break;
			case MotionEvent.ACTION_POINTER_UP:
				break;
			case MotionEvent.ACTION_MOVE:
				// setX/setY exist only from API 11; this check lets the drag run only on API 12
				// and above.
				if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.HONEYCOMB) {
					
					/*new X position of text where we are moving text*/
					view.setX(event.getRawX() - (view.getWidth()
							/ (float) 2));
					
					/*new y position of text where we are moving text*/
					view.setY(event.getRawY()
							- (view.getHeight() / (float) 2));
					
				}
				break;
			}
		
		// Consuming every event keeps MOVE and UP coming to this listener after DOWN.
		return true;
	}
}
