/*
 * Drives the camera screen under Robolectric. A shadow camera feeds a test JPEG to the picture
 * callback, stickers are chosen through the sticker lists, and the sticker view is moved and
 * scaled by synthetic touch events before its drawing is sampled pixel by pixel. setUp registers a
 * back camera at id 0 and a front one at id 1, turns on the front-camera and flash features, runs
 * async tasks inline and builds the activity, so every test starts with the preview and sticker
 * view in place. A picture flows from deviceTakes into the shared JpegCamera.jpeg, then through
 * snap's autofocus and the main looper, and out as the editor intent and the static combined
 * bitmap.
 */
package gs.app.smartcamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;

import gs.app.smartimageeditor.BaseActivity;
import gs.app.smartimageeditor.Editor;
import gs.photo.editor.R;

/**
 * Every test in the class runs with JpegCamera in place of Robolectric's own camera shadow, so
 * takePicture hands back whatever JPEG deviceTakes last stored.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = FunnyCameraTest.JpegCamera.class)
public class FunnyCameraTest {

	/**
	 * Robolectric's camera, handing its JPEG callback a real JPEG as a device does; refusesFlash
	 * makes it refuse new parameters as a camera without a flash does.
	 */
	@Implements(Camera.class)
	public static class JpegCamera extends ShadowCamera {
		/**
		 * Static and shared by all tests; deviceTakes sets it before a snap and the JPEG callback
		 * receives it unchanged. setUp does not reset it, so a snap without deviceTakes gets the
		 * bytes left by an earlier test, or null.
		 */
		static byte[] jpeg;
		/**
		 * Static so a test can switch it on before the screen touches the camera; setUp clears it,
		 * so only the test that sets it sees the failure.
		 */
		static boolean refusesFlash;
		/**
		 * The Camera object this shadow is attached to, passed back to the callback as the device
		 * that took the picture.
		 */
		@RealObject Camera real;

		@Implementation
		protected void setParameters(Camera.Parameters params) {
			// While set, every parameter change throws, not only a flash change.
			if (refusesFlash)
				throw new RuntimeException("setParameters failed");
			// Otherwise ShadowCamera stores the parameters, so a later getParameters reads back
			// the flash mode just set.
			super.setParameters(params);
		}

		@Implementation
		protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpg) {
			// Shutter first, then the JPEG callback, both synchronously on the calling thread; the
			// raw callback is never invoked, and shutter must not be null.
			shutter.onShutter();
			jpg.onPictureTaken(jpeg, real);
		}
	}

	/**
	 * Fill colour of the test photos; compared channel by channel within 4 because the photo
	 * passes through JPEG at quality 95.
	 */
	static final int PHOTO = Color.rgb(40, 90, 200);
	FunnyCamera camera;
	PhotoSortrView sorter;
	/**
	 * Hat colour at its pixel (32, 32), decoded straight from resources; the drawing tests find
	 * the sticker by this colour.
	 */
	int hat;

	@Before
	public void setUp() {
		// AsyncTask work runs at once on the calling thread, so background work started by a tap
		// has finished when the tap returns.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		JpegCamera.refusesFlash = false;
		// Id 0 is registered as back-facing and id 1 as front-facing; the switch test checks
		// getLastOpenedCameraId against these ids.
		Camera.CameraInfo back = new Camera.CameraInfo(), front = new Camera.CameraInfo();
		back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
		front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
		ShadowCamera.addCameraInfo(0, back);
		ShadowCamera.addCameraInfo(1, front);
		PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
		// Both features are set before the activity is built, so they are already in effect while
		// it is created.
		shadowOf(pm).setSystemFeature(PackageManager.FEATURE_CAMERA_FRONT, true);
		shadowOf(pm).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
		// setup() takes the activity through create, start, resume and visible, so its views exist
		// and the preview is attached before any test body runs.
		camera = Robolectric.buildActivity(FunnyCamera.class).setup().get();
		sorter = (PhotoSortrView) camera.findViewById(R.id.photoSorter);
		hat = BitmapFactory.decodeResource(camera.getResources(), R.drawable.hat).getPixel(32, 32);
	}

	/** Stickers button, the "Hats & Caps" category, its first sticker. */
	void chooseHat() {
		// The tap goes through the button's touch handling; the item click at position 0 then
		// fills the sticker list with that category.
		tap(camera.findViewById(R.id.sticker_btn));
		((ListView) camera.findViewById(R.id.list)).performItemClick(null, 0, 0);
		ListView items = (ListView) camera.findViewById(R.id.list_sticker);
		// Row 0 is built through the adapter's getView with no view to reuse, not taken from the
		// list's children, so the click works even before the list is laid out.
		items.getAdapter().getView(0, null, items).findViewById(R.id.sticker_imageview1).performClick();
	}

	static void tap(View v) {
		// Down then up at (1, 1) in the view's own coordinates, so the view's touch handling runs,
		// not just its click listener.
		v.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, 1, 1));
		v.dispatchTouchEvent(event(MotionEvent.ACTION_UP, 1, 1));
	}

	/** A touch event with a pointer at each (x, y) given. */
	static MotionEvent event(int action, float... xy) {
		// An odd trailing value is dropped by the integer division. Pointer ids follow argument
		// order, 0 then 1, and matching ids across events are what let a receiver follow each
		// finger.
		int n = xy.length / 2;
		MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
		for (int i = 0; i < n; i++) {
			props[i] = new MotionEvent.PointerProperties();
			props[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
		}
		// Down time and event time are both 0, with no meta state, precision 1 in x and y, and
		// device, edge flags, source and flags all 0; the action must already carry any pointer
		// index in its high bits.
		return MotionEvent.obtain(0, 0, action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	Bitmap drawn() {
		// A fresh ARGB bitmap at the sorter's laid-out size starts fully transparent, so any pixel
		// no sticker covers reads alpha 0.
		Bitmap b = Bitmap.createBitmap(sorter.getWidth(), sorter.getHeight(), Bitmap.Config.ARGB_8888);
		sorter.draw(new Canvas(b));
		return b;
	}

	@Test
	public void chosenStickerIsPlacedCentredThenDraggedAndScaled() {
		chooseHat();
		// Integer halves of the view size: a view 481 wide gives cx = 240.
		int cx = sorter.getWidth() / 2, cy = sorter.getHeight() / 2;
		Bitmap shown = drawn(); // the hat, a disc about 52 across, centred
		assertEquals(hat, shown.getPixel(cx, cy));
		// 40 px left of centre lies outside a disc about 26 in radius, so nothing is drawn there.
		assertEquals(0, Color.alpha(shown.getPixel(cx - 40, cy)));

		// A one-finger drag from the centre by (-80, +10); the sticker should move by the same
		// offset, so its centre ends at (cx - 80, cy + 10).
		sorter.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, cx, cy));
		sorter.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, cx - 80, cy + 10));
		sorter.dispatchTouchEvent(event(MotionEvent.ACTION_UP, cx - 80, cy + 10));
		int x = cx - 80, y = cy + 10;
		shown = drawn();
		assertEquals(hat, shown.getPixel(x, y));
		// The old centre is empty again, and 60 right of the new centre is past the unscaled
		// radius.
		assertEquals(0, Color.alpha(shown.getPixel(cx, cy)));
		assertEquals(0, Color.alpha(shown.getPixel(x + 60, y)));

		// two fingers 20 apart spread to 60: three times the size
		int second = MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
		// The first finger lands 10 left of the sticker's centre and the second 10 right, so the
		// pair spans 20 and is centred on (x, y).
		sorter.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, x - 10, y));
		sorter.dispatchTouchEvent(event(second, x - 10, y, x + 10, y));
		// Both fingers spread to 30 either side: a span of 60 over 20 gives scale 3, and the
		// midpoint stays at x, so the sticker does not move.
		sorter.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, x - 30, y, x + 30, y));
		// Swapping the action keeps the index bits: 261 - 5 + 6 = 262, pointer up for index 1.
		sorter.dispatchTouchEvent(event(second - MotionEvent.ACTION_POINTER_DOWN + MotionEvent.ACTION_POINTER_UP, x - 30, y, x + 30, y));
		sorter.dispatchTouchEvent(event(MotionEvent.ACTION_UP, x - 30, y));
		shown = drawn();
		// At scale 3 a radius of about 26 grows to about 78, so points 60 right and 70 below are
		// inside the hat while 100 right is outside.
		assertEquals(hat, shown.getPixel(x + 60, y));
		assertEquals(hat, shown.getPixel(x, y + 70));
		assertEquals(0, Color.alpha(shown.getPixel(x + 100, y)));
	}

	/** The device's picture as JPEG data for the camera's callback. */
	static void deviceTakes(Bitmap photo) {
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		// Quality 95 is lossy, so the decoded picture can differ slightly from the source; callers
		// compare colours within 4.
		photo.compress(Bitmap.CompressFormat.JPEG, 95, jpeg);
		JpegCamera.jpeg = jpeg.toByteArray();
	}

	/** The snap button, then the camera in use focuses and takes the picture. */
	void snap(Camera device) {
		// The screen must ask this camera for autofocus before the test reports focus success; the
		// picture is then taken from that callback.
		tap(camera.findViewById(R.id.save_image));
		assertTrue(shadowOf(device).hasRequestedAutoFocus());
		shadowOf(device).invokeAutoFocusCallback(true, device);
		// Runs whatever the callbacks posted to the main looper, so the editor start and the
		// combined bitmap are in place when snap returns.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void pictureGoesToTheEditorWithTheSticker() {
		Bitmap photo = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
		photo.eraseColor(PHOTO);
		deviceTakes(photo);
		chooseHat();

		// The preview is expected as the first child of the content view.
		CameraPreview preview = (CameraPreview) ((ViewGroup) camera.findViewById(android.R.id.content)).getChildAt(0);
		snap(preview.getCamera());

		Intent intent = shadowOf(camera).getNextStartedActivity();
		assertEquals(Editor.class.getName(), intent.getComponent().getClassName());
		// 0 is the default returned when the extra is absent, so a missing extra also fails here.
		assertEquals(3, intent.getIntExtra("key", 0));
		// The combined picture travels in the static BaseActivity.finalBitmap_temp, not in the
		// intent.
		Bitmap combined = BaseActivity.finalBitmap_temp;
		assertEquals(400, combined.getWidth());
		assertEquals(300, combined.getHeight());
		// the sticker layer is stretched from the view to the photo, so its centre lands on the photo's
		assertEquals(hat, combined.getPixel(200, 150));
		// Checked per channel within 4 for the JPEG round trip.
		int corner = combined.getPixel(10, 10);
		assertEquals(Color.red(PHOTO), Color.red(corner), 4);
		assertEquals(Color.green(PHOTO), Color.green(corner), 4);
		assertEquals(Color.blue(PHOTO), Color.blue(corner), 4);

		Editor editor = Robolectric.buildActivity(Editor.class, intent).setup().get();
		ImageView image = (ImageView) editor.findViewById(R.id.imageview);
		// The editor built from the same intent must show the very bitmap object left in
		// finalBitmap_temp.
		assertSame(combined, ((BitmapDrawable) image.getDrawable()).getBitmap());
	}

	@Test
	public void frontBackSwitchOpensTheOtherCamera() {
		CameraPreview preview = (CameraPreview) ((ViewGroup) camera.findViewById(android.R.id.content)).getChildAt(0);
		Camera first = preview.getCamera();
		View frontCam = camera.findViewById(R.id.manual_frontCam);

		tap(frontCam);
		// The first tap opens id 1, the front camera registered in setUp, and the camera that was
		// in use is released.
		assertEquals(1, ShadowCamera.getLastOpenedCameraId());
		assertTrue(shadowOf(first).isReleased());
		Camera front = camera.getCam();
		assertTrue(shadowOf(front).isPreviewing());
		// The new camera must preview into the same surface holder that the preview view owns.
		assertSame(preview.getHolder(), shadowOf(front).getPreviewDisplay());

		tap(frontCam);
		// The second tap goes back to id 0 and releases the front camera.
		assertEquals(0, ShadowCamera.getLastOpenedCameraId());
		assertTrue(shadowOf(front).isReleased());
		assertTrue(shadowOf(camera.getCam()).isPreviewing());

		// the flash goes on the camera now in use, and the next press turns it off
		tap(camera.findViewById(R.id.manual_flash));
		// Read back through getParameters on the camera now in use; JpegCamera passes the values
		// on to ShadowCamera, which keeps them.
		assertEquals(Camera.Parameters.FLASH_MODE_ON, camera.getCam().getParameters().getFlashMode());
		tap(camera.findViewById(R.id.manual_flash));
		assertEquals(Camera.Parameters.FLASH_MODE_OFF, camera.getCam().getParameters().getFlashMode());

		// back on the back camera, a picture white on its left is kept as taken, not mirrored
		Bitmap photo = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
		photo.eraseColor(PHOTO);
		Paint white = new Paint();
		white.setColor(Color.WHITE);
		// Left half white, right half PHOTO: a mirrored result would put the white at x = 380.
		new Canvas(photo).drawRect(0, 0, 200, 300, white);
		deviceTakes(photo);
		snap(camera.getCam());
		Bitmap taken = BaseActivity.finalBitmap_temp;
		// Red 255 at x = 20 and PHOTO's red at x = 380, each within 4, show that the left-right
		// order is kept.
		assertEquals(255, Color.red(taken.getPixel(20, 150)), 4);
		assertEquals(Color.red(PHOTO), Color.red(taken.getPixel(380, 150)), 4);
	}

	@Test
	public void afterAFlashErrorThePictureIsStillTaken() {
		// From here every setParameters call throws, so the flash tap fails.
		JpegCamera.refusesFlash = true;
		tap(camera.findViewById(R.id.manual_flash));
		// The failure is expected as this toast, not as an exception out of the tap.
		assertEquals("Failed to on Flash", ShadowToast.getTextOfLatestToast());

		// A blank picture is enough, since only the start of the editor is checked.
		deviceTakes(Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888));
		CameraPreview preview = (CameraPreview) ((ViewGroup) camera.findViewById(android.R.id.content)).getChildAt(0);
		snap(preview.getCamera());
		// The picture is still taken and the editor started even though the camera refused the
		// flash.
		assertEquals(Editor.class.getName(), shadowOf(camera).getNextStartedActivity().getComponent().getClassName());
	}
}
