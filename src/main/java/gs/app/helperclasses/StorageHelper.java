package gs.app.helperclasses;

import android.os.Environment;

/**
 * Tells whether the external storage can be written.
 */
public class StorageHelper {

	public boolean isExternalStorageAvailable() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}
}
