package gs.app.smartcamera;

import android.app.Activity;
import android.hardware.Camera;

import java.io.IOException;

/**
 * Sets the flash of FunnyCamera's camera in use and switches between the front and back cameras.
 * Until the first switch the camera in use is the preview's own.
 */
public class CameraUtil {

	private CameraPreview preview;
	private Camera camera;

	public CameraUtil(Activity activity, CameraPreview preview, Camera camera) {
		this.preview = preview;
		this.camera = camera;
	}

	/** The flash button's next press turns the flash the other way. */
	public void flashOn() {
		setFlash(Camera.Parameters.FLASH_MODE_ON);
		FunnyCamera.flash_flag = false;
	}

	public void flashOff() {
		setFlash(Camera.Parameters.FLASH_MODE_OFF);
		FunnyCamera.flash_flag = true;
	}

	private void setFlash(String mode) {
		Camera c = camera != null ? camera : preview.getCamera();
		Camera.Parameters params = c.getParameters();
		params.setFlashMode(mode);
		c.setParameters(params);
	}

	public Camera openFrontFacingCamera() throws IOException {
		return open(Camera.CameraInfo.CAMERA_FACING_FRONT);
	}

	public Camera openBackFacingCamera() throws IOException {
		return open(Camera.CameraInfo.CAMERA_FACING_BACK);
	}

	/**
	 * Opens the first camera facing that way and shows it on the preview's surface; null when
	 * there is none. The caller has released the camera in use before.
	 */
	private Camera open(int facing) throws IOException {
		Camera.CameraInfo info = new Camera.CameraInfo();
		for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
			Camera.getCameraInfo(i, info);
			if (info.facing == facing) {
				camera = Camera.open(i);
				camera.setPreviewDisplay(preview.getHolder());
				camera.startPreview();
				preview.mCamera = camera;
				preview.setPreviewFlag(true);
				return camera;
			}
		}
		return null;
	}
}
