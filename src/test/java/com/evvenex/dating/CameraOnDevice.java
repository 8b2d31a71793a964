package com.evvenex.dating;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCamera;

import java.io.ByteArrayOutputStream;

/**
 * The device's cameras: a back and a front one, each with its own picture sizes (the front
 * camera's are smaller). A picture taken is a plain JPEG of the picture size set on the camera,
 * in the colour of what that camera sees, so its size and colour tell the two cameras apart.
 */
@Implements(Camera.class)
public class CameraOnDevice extends ShadowCamera {

	/** What the back camera (CAMERA_FACING_BACK, 0) and the front one (CAMERA_FACING_FRONT, 1) see, and the picture sizes they offer. */
	private static final int[] SCENE = {Color.GREEN, Color.MAGENTA};
	private static final String[] PICTURE_SIZES = {"640x480,1280x960,2560x1920", "320x240,480x360"};

	@RealObject private Camera camera;
	private int facing;

	/** The phone's cameras as most phones mount them: 0 faces back at 90 degrees, 1 faces front at 270. */
	public static void fit() {
		for (int facing = 0; facing < 2; facing++) {
			Camera.CameraInfo info = new Camera.CameraInfo();
			info.facing = facing;
			info.orientation = facing == Camera.CameraInfo.CAMERA_FACING_BACK ? 90 : 270;
			ShadowCamera.addCameraInfo(facing, info);
		}
	}

	/** Which way the camera opened last faces: CameraInfo.CAMERA_FACING_BACK or CAMERA_FACING_FRONT. */
	public static int openFacing() {
		Camera.CameraInfo info = new Camera.CameraInfo();
		Camera.getCameraInfo(getLastOpenedCameraId(), info);
		return info.facing;
	}

	@Implementation
	protected static Camera open(int cameraId) {
		Camera opened = ShadowCamera.open(cameraId);
		Camera.CameraInfo info = new Camera.CameraInfo();
		Camera.getCameraInfo(cameraId, info);
		((CameraOnDevice) Shadow.extract(opened)).facing = info.facing;
		String sizes = PICTURE_SIZES[info.facing];
		Camera.Parameters parameters = opened.getParameters();
		parameters.set("picture-size-values", sizes);
		parameters.set("picture-size", sizes.substring(0, sizes.indexOf(',')));
		return opened;
	}

	/** The shot stops the preview, and its JPEG arrives on the main thread a moment later. */
	@Implementation
	protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback postview, Camera.PictureCallback jpeg) {
		Camera.Size size = camera.getParameters().getPictureSize();
		Bitmap shot = Bitmap.createBitmap(size.width, size.height, Bitmap.Config.ARGB_8888);
		shot.eraseColor(SCENE[facing]);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		shot.compress(Bitmap.CompressFormat.JPEG, 90, out);
		stopPreview();
		if (shutter != null) shutter.onShutter();
		if (jpeg != null) new Handler(Looper.getMainLooper()).post(() -> jpeg.onPictureTaken(out.toByteArray(), camera));
	}
}
