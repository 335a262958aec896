/*
 * Checks Util's pixel operations on tiny one-row bitmaps whose exact pixels are known: blends of a
 * layer over a photo, greyscale and invert, brightness, contrast, hue and saturation, and red-eye
 * removal. bitmap builds an n by 1 ARGB_8888 bitmap from the colours given and px reads every
 * pixel back, so results compare as int arrays. Most tests also check that the input bitmap is
 * left unchanged.
 */
package gs.app.utilities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules the tools rest on, on known pixels. */
@RunWith(RobolectricTestRunner.class)
public class UtilTest {

	static Bitmap bitmap(int... colours) {
		Bitmap b = Bitmap.createBitmap(colours.length, 1, Bitmap.Config.ARGB_8888);
		// The stride equals the width, so the colours fill the single row in order.
		b.setPixels(colours, 0, colours.length, 0, 0, colours.length, 1);
		return b;
	}

	static int[] px(Bitmap b) {
		int[] p = new int[b.getWidth() * b.getHeight()];
		b.getPixels(p, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
		return p;
	}

	@Test
	public void blendsFollowTheirFormulasWhereTheLayerIsOpaqueAndKeepThePhotoWhereItIsClear() {
		Bitmap photo = bitmap(Color.rgb(200, 100, 50), Color.rgb(200, 100, 50));
		// The second layer pixel is fully transparent, so every blend must pass the photo's pixel
		// through unchanged.
		Bitmap layer = bitmap(Color.rgb(100, 200, 50), Color.TRANSPARENT);
		int keep = Color.rgb(200, 100, 50);
		assertArrayEquals(new int[] { Color.rgb(100, 200, 50), keep }, px(Util.overlay(photo, layer)));
		// Multiply is a * b / 255 with the fraction dropped: 200 * 100 / 255 = 78 and 50 * 50 /
		// 255 = 9.
		assertArrayEquals(new int[] { Color.rgb(78, 78, 9), keep }, px(Util.overlayMultiply(photo, layer)));
		assertArrayEquals(new int[] { Color.rgb(100, 100, 50), keep }, px(Util.overlayDarken(photo, layer)));
		assertArrayEquals(new int[] { Color.rgb(200, 200, 50), keep }, px(Util.overlayLighten(photo, layer)));
		// Add clips at 255: 200 + 100 = 300 becomes 255, while 50 + 50 = 100 stays.
		assertArrayEquals(new int[] { Color.rgb(255, 255, 100), keep }, px(Util.overlayAdd(photo, layer)));
		// overlay blend: screen on the light 200, multiply on the dark 100 and 50
		assertArrayEquals(new int[] { Color.rgb(189, 156, 19), keep }, px(Util.overlayMix(photo, layer)));
		assertArrayEquals(new int[] { keep, keep }, px(photo));
	}

	@Test
	public void greyscaleAndInvertValues() {
		Bitmap b = bitmap(Color.rgb(200, 100, 50), Color.argb(128, 0, 255, 10));
		// The half-transparent pixel keeps its alpha of 128; only the colour channels become one
		// grey level.
		assertArrayEquals(new int[] { Color.rgb(124, 124, 124), Color.argb(128, 151, 151, 151) }, px(Util.doGreyscale(b)));
		// Invert is 255 minus each colour channel, for example 255 - 200 = 55 and 255 - 10 = 245,
		// with alpha kept.
		assertArrayEquals(new int[] { Color.rgb(55, 155, 205), Color.argb(128, 255, 0, 245) }, px(Util.doInvert(b)));
		assertEquals(Color.rgb(200, 100, 50), b.getPixel(0, 0));
	}

	@Test
	public void adjustmentsAtTheSliderCentreLeaveThePictureAsItWas() {
		Bitmap b = bitmap(Color.rgb(200, 100, 50), Color.rgb(0, 255, 128), Color.rgb(17, 33, 240));
		int[] before = px(b);
		// At 0, each adjustment must return every pixel exactly, across dark, saturated and mixed
		// colours.
		assertArrayEquals(before, px(Util.setBrightness(b, 0)));
		assertArrayEquals(before, px(Util.setContrast(b, 0)));
		assertArrayEquals(before, px(Util.setHue(b, 0)));
		assertArrayEquals(before, px(Util.setSaturation(b, 0)));
		// and away from it each moves the way its name says
		assertEquals(Color.rgb(250, 150, 100), Util.setBrightness(b, 50).getPixel(0, 0));
		// Full contrast drives the strongest channel to 255 and the weakest to 0.
		int strong = Util.setContrast(b, 100).getPixel(0, 0);
		assertTrue(Color.red(strong) == 255 && Color.blue(strong) == 0);
		// Turning pure red by 120 must leave green the largest channel.
		int turned = Util.setHue(bitmap(Color.RED), 120).getPixel(0, 0);
		assertTrue(Color.green(turned) > Color.red(turned) && Color.green(turned) > Color.blue(turned));
		int grey = Util.setSaturation(b, -4).getPixel(0, 0);
		assertEquals(Color.red(grey), Color.blue(grey));
	}

	@Test
	public void redEyeClearsRedInsideTheBoxesOnly() {
		int red = Color.rgb(220, 30, 40), skin = Color.rgb(200, 150, 120), blue = Color.rgb(20, 40, 230);
		Bitmap b = bitmap(red, skin, blue, red);
		// The box covers the first three pixels; only the red one changes, its red set to 35, the
		// mean of its green 30 and blue 40, while the red pixel outside the box stays.
		int[] out = px(Util.removeRedEye(b, new Rect[] { new Rect(0, 0, 3, 1) }));
		assertArrayEquals(new int[] { Color.rgb(35, 30, 40), skin, blue, red }, out);
		// With no boxes, every pixel stays as it was.
		assertArrayEquals(new int[] { red, skin, blue, red }, px(Util.removeRedEye(b, new Rect[0])));
		assertEquals(red, b.getPixel(0, 0));
	}
}
