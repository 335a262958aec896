package gs.app.imageviewhelperclasses;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView of the tool screens and the gallery: shows a bitmap fitted and centred in the view.
 */
public class GenericView extends ImageView {

	public GenericView(Context context) {
		super(context);
	}

	public GenericView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * The tool screens' call: like setImageBitmap, the picture comes back fitted and centred.
	 */
	public void setImageBitmapResetBase(Bitmap bitmap, boolean resetSupp) {
		setImageBitmap(bitmap);
	}

	/**
	 * Each new picture shows fitted and centred, also when the one before was zoomed through the
	 * view's own matrix.
	 */
	@Override
	public void setImageBitmap(Bitmap bitmap) {
		setScaleType(ScaleType.FIT_CENTER);
		super.setImageBitmap(bitmap);
	}

	public void clear() {
		setImageBitmap(null);
	}
}
