package gs.app.helperclasses;

import android.content.Context;
import android.widget.ImageView;

import gs.app.utilities.Util;

import java.io.File;

/**
 * Shows small thumbnails of saved photos in the gallery list.
 */
public class ImageLoader {

	// Thumbnail side in px: enough for a list row and small in memory.
	private static final int THUMB_SIZE = 120;

	public ImageLoader(Context context) {
	}

	/**
	 * A missing file leaves the view empty.
	 */
	public void DisplayImage(String path, ImageView imageView) {
		imageView.setImageBitmap(Util.getThumbnail(new File(path), THUMB_SIZE, THUMB_SIZE));
	}
}
