package gs.app.smartdoodle;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.util.DisplayMetrics;
import android.widget.LinearLayout;

import java.io.ByteArrayOutputStream;

/**
 * Utility Common Methods Class for Image Processing, Layout setting
 */
public class Utility
{
	// This will draw the background image centered onto bitmap1; returns null on failure
	public static Bitmap mergeBitmaps(int width, int height, Bitmap bitmap1,
			Bitmap bgImageBitmap)
	{
		Bitmap result = null;
		try
		{
			// The background is drawn straight into bitmap1, which must be mutable; an immutable
			// one makes the Canvas constructor throw, and null is returned.
			Canvas comboImage = new Canvas(bitmap1);
			
			// Top-left offsets that center the background, e.g. width 800 and a 200-wide image
			// give 400 - 100 = 300; a larger image gives a negative offset and is cropped.
			int w = width / 2 - bgImageBitmap.getWidth() / 2;
			int h = height / 2 - bgImageBitmap.getHeight() / 2;

			comboImage.drawBitmap(bgImageBitmap, w, h, null);
			result = bitmap1;

		} catch (Exception e)
		{
		}

		return result;
	}


	// This will draw the overlay on top of the background and return the combined image
		public static Bitmap combineImages(Bitmap background,Bitmap overlay) {
		  Bitmap result = background;
		  try
		  {
		  int width = result.getWidth();
		  int height = result.getHeight();
		  Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			 
		  Canvas comboImage = new Canvas(bitmap);
			 comboImage.drawBitmap(result, 0, 0, null);
			 // Both inputs are recycled once drawn, so callers must not use background or overlay
			 // after this call.
			 recycle(result);
			 
			 result = overlay;
			 comboImage.drawBitmap(result, 0, 0, null);
			 recycle(result);

			 ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			 bitmap.compress(Bitmap.CompressFormat.PNG, 100, bytes);
			 byte[] bitmapdata = bytes.toByteArray();
			 result = BitmapFactory.decodeByteArray(bitmapdata, 0, bitmapdata.length);  
			 recycle(bitmap);
		  
		  }catch(Exception e)
		  {
			  e.printStackTrace();
		  }
		   return result;
		}
	
	// This is for Bitmap memory management
	private static void recycle(Bitmap bitmap) {  
		if (bitmap != null && !bitmap.isRecycled()) {  
		  bitmap.recycle();  
		}  
	}

	// This method is used for setting the layouts dynamically
	public static void setLayoutSize(Activity context, LinearLayout layout) {
		
			int height;
		    DisplayMetrics metrics = new DisplayMetrics();
			context.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		    height = metrics.heightPixels;
			LinearLayout.LayoutParams view_params = (LinearLayout.LayoutParams) layout.getLayoutParams();
			// The layout gets 1/27 of the screen height, e.g. 1920 px gives 71 px. The cast
			// requires the layout's parent to be a LinearLayout.
			view_params.height = height/27;
			layout.setLayoutParams(view_params);
    
	}
}
