package gs.app.helperclasses;

import android.annotation.SuppressLint;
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
	int screenWidht;
	
	public ZoomListenter(GenericView mImageView, int screenWidth) {
		
		this.parentImage = (ImageView) mImageView;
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
				x = event.getRawX() - parentImage.getX() - view.getWidth();
				// Drop position is taken from raw screen coordinates, offset by the view's size.
				y = event.getRawY() - (view.getHeight() / (float) 1.2);
				break;
			case MotionEvent.ACTION_POINTER_UP:
				break;
			case MotionEvent.ACTION_MOVE:
				// setX/setY exist only from API 11; this check lets the drag run only on API 12
				// and above.
				if (android.os.Build.VERSION.SDK_INT > 11) {
					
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
