package gs.app.smartcamera;

import android.content.Context;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

/**
 * The camera picture under FunnyCamera's controls. The back camera is opened as soon as the view
 * is made, so getCamera works before any surface callback; the preview starts once the surface
 * exists. The mode names how pictures are taken: FunnyCamera's "manualMode", with its own shutter
 * button, is the only one.
 */
public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {

	/**
	 * The camera shown; CameraUtil puts here the one it opens on a switch.
	 */
	Camera mCamera;
	private boolean mPreviewFlag = true;

	public CameraPreview(Context context, String mode) {
		super(context);
		mCamera = Camera.open();
		getHolder().addCallback(this);
	}

	public Camera getCamera() {
		return mCamera;
	}

	/**
	 * False once the camera is let go (FunnyCamera releases it before a switch), so the surface
	 * callbacks leave it alone.
	 */
	public void setPreviewFlag(boolean flag) {
		mPreviewFlag = flag;
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		if (!mPreviewFlag)
			return;
		try {
			mCamera.setPreviewDisplay(holder);
			mCamera.startPreview();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		if (mPreviewFlag)
			mCamera.stopPreview();
	}

	/**
	 * The camera is released with the screen, so the next one can open it.
	 */
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if (mPreviewFlag)
			mCamera.release();
		mPreviewFlag = false;
	}
}
