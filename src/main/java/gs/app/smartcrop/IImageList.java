/*
 * Declares a Parcelable collection of IImage items: it is opened with a ContentResolver, looked up
 * by position or Uri, shrunk by item or by index, and also exposes thumbnail checks and a map of
 * bucket ids.
 */
package gs.app.smartcrop;

import android.content.ContentResolver;
import android.net.Uri;
import android.os.Parcelable;

import java.io.IOException;
import java.util.HashMap;

public interface IImageList extends Parcelable {

	public abstract void open(ContentResolver cr);

	public abstract void close();

	public abstract void checkThumbnail(int index) throws IOException;

	public abstract int getCount();

	public abstract IImage getImageAt(int position);

	public abstract int getImageIndex(IImage image);

	public abstract IImage getImageForUri(Uri uri);

	public abstract boolean removeImage(IImage image);

	public abstract boolean removeImageAt(int i);

	public abstract boolean isEmpty();

	public abstract void deactivate();

	public HashMap<String, String> getBucketIds();

}
