package gs.app.utilities;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import gs.app.smartdoodle.PaintMainActivity;

import java.io.Closeable;
import java.io.File;
import java.io.InputStream;
import java.util.Random;

/**
 * Image operations, loading and sharing used by every tool. Each image method reads its input
 * only and returns a new ARGB_8888 bitmap, because the tools start again from finalBitmap_temp on
 * every choice.
 */
public class Util {

	private static final int OVER = 0, MULTIPLY = 1, DARKEN = 2, MIX = 3, LIGHTEN = 4, ADD = 5;

	/**
	 * The file path of a picked image, from the MediaStore DATA column of the picker's first row.
	 * Returns null when the picker gives no row or no such column.
	 */
	public static String getPickedImagePath(Uri uri, ContentResolver resolver) {
		String[] filePathColumn = { MediaStore.Images.Media.DATA };
		Cursor cursor = resolver.query(uri, filePathColumn, null, null, null);
		String path = null;
		if (cursor != null && cursor.moveToFirst()) {
			int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
			if (columnIndex >= 0)
				path = cursor.getString(columnIndex);
		}
		if (cursor != null)
			cursor.close();
		return path;
	}

	/**
	 * Loads a photo file, scaled down so that its longer side is IMAGE_MAX_SIZE at most. Returns
	 * null when the file cannot be read.
	 */
	public static Bitmap getBitmap(String path, ContentResolver resolver) {
		Uri uri = Uri.fromFile(new File(path));
		InputStream in = null;
		try {
			in = resolver.openInputStream(uri);
			BitmapFactory.Options o = new BitmapFactory.Options();
			o.inJustDecodeBounds = true;
			BitmapFactory.decodeStream(in, null, o);
			closeSilently(in);
			int max = Constants.IMAGE_MAX_SIZE;
			int side = Math.max(o.outWidth, o.outHeight);
			// the largest power of two that keeps the decoded side at or above the maximum
			o.inSampleSize = 1;
			while (side / (o.inSampleSize * 2) >= max)
				o.inSampleSize *= 2;
			o.inJustDecodeBounds = false;
			in = resolver.openInputStream(uri);
			Bitmap b = BitmapFactory.decodeStream(in, null, o);
			if (b != null && Math.max(b.getWidth(), b.getHeight()) > max) {
				float f = (float) max / Math.max(b.getWidth(), b.getHeight());
				Bitmap s = Bitmap.createScaledBitmap(b, Math.round(b.getWidth() * f), Math.round(b.getHeight() * f), true);
				b.recycle();
				b = s;
			}
			return b;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			closeSilently(in);
		}
	}

	/**
	 * A width x height thumbnail of the photo file (centre cropped), or null when there is no such
	 * file.
	 */
	public static Bitmap getThumbnail(File file, int width, int height) {
		if (!file.isFile())
			return null;
		BitmapFactory.Options o = new BitmapFactory.Options();
		o.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(file.getPath(), o);
		o.inSampleSize = sampleSize(o, width, height);
		o.inJustDecodeBounds = false;
		Bitmap b = BitmapFactory.decodeFile(file.getPath(), o);
		return b == null ? null : ThumbnailUtils.extractThumbnail(b, width, height, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
	}

	/**
	 * A width x height thumbnail (centre cropped) of a drawable.
	 */
	public static Bitmap getThumbNail(Context context, int id, int width, int height) {
		BitmapFactory.Options o = new BitmapFactory.Options();
		o.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(context.getResources(), id, o);
		o.inSampleSize = sampleSize(o, width, height);
		o.inJustDecodeBounds = false;
		Bitmap b = BitmapFactory.decodeResource(context.getResources(), id, o);
		return ThumbnailUtils.extractThumbnail(b, width, height, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
	}

	private static int sampleSize(BitmapFactory.Options o, int width, int height) {
		int s = 1;
		while (o.outWidth / (s * 2) >= width && o.outHeight / (s * 2) >= height)
			s *= 2;
		return s;
	}

	/**
	 * Sends a saved image (a file name in DCIM/PhotoEditor, or in the removable storage folder
	 * when it is not there) to an app the user picks.
	 */
	public static void shareImage(Activity activity, String fileName) {
		File file = new File(Environment.getExternalStorageDirectory().getPath() + "/DCIM/"
				+ Constants.APP_FOLDER_NAME, fileName);
		if (!file.exists())
			file = new File(PaintMainActivity.getRemovableStoragePath() + "/" + Constants.APP_FOLDER_NAME, fileName);
		Intent share = new Intent(Intent.ACTION_SEND);
		share.setType("image/*");
		share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
		activity.startActivity(Intent.createChooser(share, "Share Image"));
	}

	/**
	 * Loads an interstitial for the screen and shows it once loaded, as Editor does.
	 */
	public static void setAd(Activity activity) {
		final InterstitialAd interstitialAd = new InterstitialAd(activity);
		interstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
		interstitialAd.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				if (interstitialAd.isLoaded())
					interstitialAd.show();
			}

			@Override
			public void onAdFailedToLoad(int errorCode) {
			}
		});
		interstitialAd.loadAd(new AdRequest.Builder().addTestDevice(AdRequest.DEVICE_ID_EMULATOR).build());
	}

	public static void closeSilently(Closeable c) {
		if (c == null)
			return;
		try {
			c.close();
		} catch (Exception e) {
			// nothing left to do with a stream that will not close
		}
	}

	// ---- pixel helpers ----

	private static int[] pixels(Bitmap src) {
		int[] p = new int[src.getWidth() * src.getHeight()];
		src.getPixels(p, 0, src.getWidth(), 0, 0, src.getWidth(), src.getHeight());
		return p;
	}

	private static Bitmap toBitmap(int[] p, int w, int h) {
		Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		b.setPixels(p, 0, w, 0, 0, w, h);
		return b;
	}

	private static int clamp(float v) {
		return v < 0 ? 0 : v > 255 ? 255 : (int) (v + 0.5f);
	}

	/**
	 * Applies a 3x4 colour matrix (rows r, g, b: three factors and an offset) to every pixel;
	 * alpha is kept.
	 */
	private static Bitmap colorMatrix(Bitmap src, float[] m) {
		int[] p = pixels(src);
		for (int i = 0; i < p.length; i++) {
			int c = p[i], r = Color.red(c), g = Color.green(c), b = Color.blue(c);
			p[i] = Color.argb(Color.alpha(c), clamp(m[0] * r + m[1] * g + m[2] * b + m[3]),
					clamp(m[4] * r + m[5] * g + m[6] * b + m[7]), clamp(m[8] * r + m[9] * g + m[10] * b + m[11]));
		}
		return toBitmap(p, src.getWidth(), src.getHeight());
	}

	/**
	 * 3x3 convolution, divided by divisor and shifted by offset; edge pixels repeat the border.
	 */
	private static Bitmap convolve(Bitmap src, int[] k, float divisor, int offset) {
		int w = src.getWidth(), h = src.getHeight();
		int[] p = pixels(src), out = new int[p.length];
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				float r = 0, g = 0, b = 0;
				for (int j = 0; j < 9; j++) {
					int c = p[Math.min(h - 1, Math.max(0, y + j / 3 - 1)) * w + Math.min(w - 1, Math.max(0, x + j % 3 - 1))];
					r += k[j] * Color.red(c);
					g += k[j] * Color.green(c);
					b += k[j] * Color.blue(c);
				}
				out[y * w + x] = Color.argb(Color.alpha(p[y * w + x]), clamp(r / divisor + offset),
						clamp(g / divisor + offset), clamp(b / divisor + offset));
			}
		}
		return toBitmap(out, w, h);
	}

	// ---- effects ----

	public static Bitmap doGreyscale(Bitmap src) {
		return colorMatrix(src, new float[] { 0.299f, 0.587f, 0.114f, 0, 0.299f, 0.587f, 0.114f, 0, 0.299f, 0.587f, 0.114f, 0 });
	}

	public static Bitmap doInvert(Bitmap src) {
		return colorMatrix(src, new float[] { -1, 0, 0, 255, 0, -1, 0, 255, 0, 0, -1, 255 });
	}

	/**
	 * Greyscale, then depth times each factor added to its channel (60, 1.5, 0.6, 0.12 gives a
	 * red-brown tone).
	 */
	public static Bitmap createSepiaToningEffect(Bitmap src, int depth, double red, double green, double blue) {
		float[] m = { 0.299f, 0.587f, 0.114f, (float) (depth * red), 0.299f, 0.587f, 0.114f, (float) (depth * green),
				0.299f, 0.587f, 0.114f, (float) (depth * blue) };
		return colorMatrix(src, m);
	}

	/**
	 * Noise: each pixel made lighter or darker by a random amount, the same on its three channels.
	 */
	public static Bitmap applyFleaEffect(Bitmap src) {
		int[] p = pixels(src);
		Random rnd = new Random();
		for (int i = 0; i < p.length; i++) {
			int c = p[i], n = rnd.nextInt(101) - 50;
			p[i] = Color.argb(Color.alpha(c), clamp(Color.red(c) + n), clamp(Color.green(c) + n), clamp(Color.blue(c) + n));
		}
		return toBitmap(p, src.getWidth(), src.getHeight());
	}

	/**
	 * Snow: about one pixel in twenty turned white.
	 */
	public static Bitmap applySnowEffect(Bitmap src) {
		int[] p = pixels(src);
		Random rnd = new Random();
		for (int i = 0; i < p.length; i++)
			if (rnd.nextInt(20) == 0)
				p[i] = Color.WHITE;
		return toBitmap(p, src.getWidth(), src.getHeight());
	}

	/**
	 * The picture with its mirror image below, half as tall, fading from half opacity to nothing.
	 */
	public static Bitmap applyReflection(Bitmap src) {
		int w = src.getWidth(), h = src.getHeight(), rh = h / 2;
		int[] p = pixels(src), out = new int[w * (h + rh)];
		System.arraycopy(p, 0, out, 0, p.length);
		for (int y = 0; y < rh; y++) {
			float fade = 0.5f * (rh - y) / rh;
			for (int x = 0; x < w; x++) {
				int c = p[(h - 1 - y) * w + x];
				out[(h + y) * w + x] = (c & 0xFFFFFF) | ((int) (Color.alpha(c) * fade) << 24);
			}
		}
		return toBitmap(out, w, h + rh);
	}

	/**
	 * The picture with corners of the given radius cut away (transparent).
	 */
	public static Bitmap roundCorner(Bitmap src, float radius) {
		Bitmap out = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(out);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		canvas.drawRoundRect(new RectF(0, 0, src.getWidth(), src.getHeight()), radius, radius, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(src, 0, 0, paint);
		return out;
	}

	/**
	 * Each channel scaled by the colour's channel: 0xFF00FF00 keeps only the green.
	 */
	public static Bitmap applyShadingFilter(Bitmap src, int shadingColor) {
		float r = Color.red(shadingColor) / 255f, g = Color.green(shadingColor) / 255f, b = Color.blue(shadingColor) / 255f;
		return colorMatrix(src, new float[] { r, 0, 0, 0, 0, g, 0, 0, 0, 0, b, 0 });
	}

	public static Bitmap emboss(Bitmap src) {
		return convolve(src, new int[] { -1, -1, 0, -1, 1, 1, 0, 1, 1 }, 1, 0);
	}

	/**
	 * Grey relief: flat areas become mid grey, edges lighter or darker.
	 */
	public static Bitmap engrave(Bitmap src) {
		return convolve(src, new int[] { -2, 0, 0, 0, 2, 0, 0, 0, 0 }, 1, 128);
	}

	// ---- blends of a layer of the same size over a photo ----

	/**
	 * Per channel, the blend B of photo a and layer b, weighed by the layer's alpha:
	 * a + alpha * (B - a). The photo's alpha is kept.
	 */
	private static Bitmap blend(Bitmap photo, Bitmap layer, int mode) {
		int[] p = pixels(photo), l = pixels(layer);
		for (int i = 0; i < p.length; i++) {
			float al = Color.alpha(l[i]) / 255f;
			int out = p[i] & 0xFF000000;
			for (int s = 0; s <= 16; s += 8) {
				int a = (p[i] >> s) & 0xFF, b = (l[i] >> s) & 0xFF, c;
				switch (mode) {
				case MULTIPLY: c = a * b / 255; break;
				case DARKEN: c = Math.min(a, b); break;
				case MIX: c = a < 128 ? 2 * a * b / 255 : 255 - 2 * (255 - a) * (255 - b) / 255; break;
				case LIGHTEN: c = Math.max(a, b); break;
				case ADD: c = Math.min(255, a + b); break;
				default: c = b;
				}
				out |= clamp(a + al * (c - a)) << s;
			}
			p[i] = out;
		}
		return toBitmap(p, photo.getWidth(), photo.getHeight());
	}

	/** The layer drawn over the photo, through its transparency. */
	public static Bitmap overlay(Bitmap photo, Bitmap layer) {
		return blend(photo, layer, OVER);
	}

	public static Bitmap overlayMultiply(Bitmap photo, Bitmap layer) {
		return blend(photo, layer, MULTIPLY);
	}

	public static Bitmap overlayDarken(Bitmap photo, Bitmap layer) {
		return blend(photo, layer, DARKEN);
	}

	/** The overlay blend: multiply on the photo's dark half, screen on its light half. */
	public static Bitmap overlayMix(Bitmap photo, Bitmap layer) {
		return blend(photo, layer, MIX);
	}

	public static Bitmap overlayLighten(Bitmap photo, Bitmap layer) {
		return blend(photo, layer, LIGHTEN);
	}

	public static Bitmap overlayAdd(Bitmap photo, Bitmap layer) {
		return blend(photo, layer, ADD);
	}

	// ---- adjustments, each leaving the picture as it was at 0 ----

	/** value -100..100 added to each channel. */
	public static Bitmap setBrightness(Bitmap src, int value) {
		return colorMatrix(src, new float[] { 1, 0, 0, value, 0, 1, 0, value, 0, 0, 1, value });
	}

	/** value -200..200: channels pushed away from (or drawn towards) mid grey. */
	public static Bitmap setContrast(Bitmap src, int value) {
		float f = 259f * (value + 255) / (255f * (259 - value)), t = 128 * (1 - f);
		return colorMatrix(src, new float[] { f, 0, 0, t, 0, f, 0, t, 0, 0, f, t });
	}

	/** Turns every colour round the colour wheel by the given degrees, brightness kept. */
	public static Bitmap setHue(Bitmap src, float degrees) {
		double rad = Math.toRadians(degrees);
		float c = (float) Math.cos(rad), s = (float) Math.sin(rad);
		float lr = 0.213f, lg = 0.715f, lb = 0.072f;
		float[] m = { lr + c * (1 - lr) - s * lr, lg - c * lg - s * lg, lb - c * lb + s * (1 - lb), 0,
				lr - c * lr + s * 0.143f, lg + c * (1 - lg) + s * 0.140f, lb - c * lb - s * 0.283f, 0,
				lr - c * lr - s * (1 - lr), lg - c * lg + s * lg, lb + c * (1 - lb) + s * lb, 0 };
		return colorMatrix(src, m);
	}

	/** value -4..4: -4 grey, 0 as it was, 4 twice as saturated. */
	public static Bitmap setSaturation(Bitmap src, float value) {
		float x = 1 + value / 4, lr = 0.213f * (1 - x), lg = 0.715f * (1 - x), lb = 0.072f * (1 - x);
		return colorMatrix(src, new float[] { lr + x, lg, lb, 0, lr, lg + x, lb, 0, lr, lg, lb + x, 0 });
	}

	/** Sharpens with centre weight over its four neighbours; a larger weight sharpens less. */
	public static Bitmap sharpen(Bitmap src, int weight) {
		return convolve(src, new int[] { 0, -1, 0, -1, weight, -1, 0, -1, 0 }, weight - 4, 0);
	}

	// ---- geometry and red-eye ----

	/** type 1 flips top to bottom (vertical), 2 left to right (horizontal). */
	public static Bitmap flip(Bitmap src, int type) {
		Matrix m = new Matrix();
		if (type == 1)
			m.preScale(1, -1);
		else if (type == 2)
			m.preScale(-1, 1);
		return Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), m, false);
	}

	public static Bitmap rotateImage(Bitmap src, int degrees) {
		Matrix m = new Matrix();
		m.postRotate(degrees);
		return Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), m, true);
	}

	/**
	 * Inside each box, a pixel whose red is half again above the mean of green and blue gets that
	 * mean as its red; everything else is left as it was.
	 */
	public static Bitmap removeRedEye(Bitmap src, Rect[] boxes) {
		int w = src.getWidth(), h = src.getHeight();
		int[] p = pixels(src);
		for (Rect box : boxes) {
			for (int y = Math.max(0, box.top); y < Math.min(h, box.bottom); y++) {
				for (int x = Math.max(0, box.left); x < Math.min(w, box.right); x++) {
					int c = p[y * w + x], g = Color.green(c), b = Color.blue(c);
					if (Color.red(c) > 1.5f * (g + b) / 2)
						p[y * w + x] = Color.argb(Color.alpha(c), (g + b) / 2, g, b);
				}
			}
		}
		return toBitmap(p, w, h);
	}
}
