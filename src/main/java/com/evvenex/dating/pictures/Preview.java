/*
 * SurfaceView that shows a live camera preview and fires still captures. surfaceChanged records
 * the surface size and calls initCamera, which finds the front and back camera ids and starts one
 * through startCamera. startCamera opens the camera, binds it to the holder, configures sizes,
 * focus and display orientation, and starts the preview. The static hasCamera flag records whether
 * a camera is running, and surfaceDestroyed releases it. When no camera could be started, the host
 * Activity is told through Callback.
 */
package com.evvenex.dating.pictures;

import android.app.Activity;
import android.content.Context;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.Display;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;

import java.io.IOException;
import java.util.List;

public class Preview extends SurfaceView implements SurfaceHolder.Callback {

    private SurfaceHolder mHolder;
    List<Camera.Size> pictureSizes;
    List<Camera.Size> previewSizes;
    Camera.Size previewSize;
    Activity mActivity;
    Context context;
    private Callback mCallback;
    private boolean useFrontCam = false;
    private int frontCamId;
    private int backCamId;
    private Camera mCamera;
    private int width, height;

    /**
     * Because the flag is static, every Preview sees it; initCamera skips the scan and the start
     * while it is true.
     */
    static boolean hasCamera = false;

    public Preview(Context context) {
        super(context);
        this.context = context;
        initHolder();
    }

    public Preview(Context context, android.util.AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initHolder();
    }

    public Preview(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initHolder();
    }

    /**
     * The callback must also be an Activity or the cast throws, and it must be set before the
     * surface changes, since initCamera calls it.
     */
    public void setCallback(Callback c) {
        mCallback = c;
        mActivity = (Activity) c;
    }

    private void initHolder() {
        mHolder = this.getHolder();
        mHolder.addCallback(this);
        // Early Android versions needed push-buffer surfaces for camera previews; newer versions
        // ignore this setting.
        mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    }

    /**
     * A started camera is needed, since previewSize and mCamera come from startCamera; any
     * exception thrown when they are missing is caught, and the call then has no effect.
     */
    public void takePicture(PhotoHandler photoHandler) {
        try {
            photoHandler.setCamDimensions(previewSize.width, previewSize.height);
            photoHandler.setSurfaceDimensions(this.width, this.height);

            if(useFrontCam)
                photoHandler.setSelectedCameraID(frontCamId);
            else
                photoHandler.setSelectedCameraID(backCamId);

            // Only the JPEG callback is given, so shutter, raw and postview events are not
            // handled.
            mCamera.takePicture(null, null, null, photoHandler);
        } catch (Exception e) {
            e.getCause();
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The view is sized to the largest 4:3 box that fits the space offered; the box is
        // landscape when the display is rotated 90 or 270 degrees.
        final int width = resolveSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        final int height = resolveSize(getSuggestedMinimumHeight(), heightMeasureSpec);

        boolean isLandscape = false;
        int rotation = ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation();

        switch (rotation) {
            case Surface.ROTATION_0 :
            case Surface.ROTATION_180 :
                isLandscape = false;
                break;
            case Surface.ROTATION_90:
            case Surface.ROTATION_270:
                isLandscape = true;
                break;
        }

        // Example in landscape at 1920x1080: 1080/1920 is 0.5625, which is not above 0.75, so the
        // height wins and the view is 1440x1080.
        if (isLandscape) {
            if ((float)height / (float)width > 0.75f) {
                setMeasuredDimension(width, width * 3 / 4);
            } else {
                setMeasuredDimension(height * 4 / 3, height);
            }
        } else {
            // Example in portrait at 1080x1920: the ratio is 0.5625, so the view is 1080x1440. A
            // wider space of 1080x1200 gives a ratio of 0.9, so the view is 900x1200.
            if ((float)width / (float)height > 0.75f) {
                setMeasuredDimension(height * 3 / 4, height);
            } else {
                setMeasuredDimension(width, width * 4 / 3);
            }
        }
    }

    /**
     * The display rotation is mapped inversely, then offset by the active camera's mounting angle,
     * with different offsets for front and back cameras.
     */
    public int getScreenRotation() {
        int rot = 0;
        WindowManager windowService = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowService.getDefaultDisplay();
        if (display.getRotation() == Surface.ROTATION_0)
            rot = 270;
        else if (display.getRotation() == Surface.ROTATION_90)
            rot = 180;
        else if (display.getRotation() == Surface.ROTATION_180)
            rot = 90;
        else if (display.getRotation() == Surface.ROTATION_270)
            rot = 0;
        android.hardware.Camera.CameraInfo info = new android.hardware.Camera.CameraInfo();
        android.hardware.Camera.getCameraInfo(useFrontCam ? frontCamId : backCamId, info);
        // Example at ROTATION_0, where rot is 270: a back camera at 90 gives (90-270+180)%360 = 0,
        // and a front camera at 270 gives (270-270+360)%360 = 0.
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT)
            rot = (info.orientation - rot + 360) % 360;
        else
            rot = (info.orientation - rot + 180) % 360;
        return rot;
    }

    /**
     * This runs on every surface size change, but it scans and starts only when no camera is
     * running; cameraNotAvailable follows when there is no camera or startCamera failed.
     */
    public void initCamera() {
        if (!hasCamera) {
            useFrontCam = false;
            int cnt = Camera.getNumberOfCameras();
            if(cnt > 0) {
                for (int i = 0; i < cnt; i++) {
                    Camera.CameraInfo info = new Camera.CameraInfo();
                    Camera.getCameraInfo(i, info);
                    // A front camera is preferred whenever one exists, and with several the last
                    // one found wins.
                    if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                        frontCamId = i;
                        useFrontCam = true;
                    }
                    if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                        backCamId = i;
                    }
                }
                startCamera(useFrontCam);
            }
        }
        if (!hasCamera)
            mCallback.cameraNotAvailable();
    }

    /**
     * Any previously opened camera is released first, since only one client may hold a camera;
     * each later failure releases the new camera and clears hasCamera.
     */
    public void startCamera(boolean frontCam) {
        useFrontCam = frontCam;
        if (mCamera != null) {
            try {
                mCamera.stopPreview();
                mCamera.release();
            } catch (Exception e) {}
        }
        try {
            mCamera = Camera.open(frontCam ? frontCamId : backCamId);
        } catch (Exception e) {
            mCamera = null;
            hasCamera = false;
            return;
        }
        try {
            mCamera.setPreviewDisplay(mHolder);
        } catch (IOException e) {
            mCamera.release();
            mCamera = null;
            hasCamera = false;
            return;
        }
        try {
            configureCamera();
            mCamera.startPreview();
        } catch (RuntimeException e) {
            mCamera.release();
            mCamera = null;
            hasCamera = false;
            return;
        }
        hasCamera = true;
    }

    public void surfaceCreated(SurfaceHolder holder) {
        mHolder = holder;
    }

    /**
     * The size must be stored before initCamera, because configureCamera picks the preview size
     * from it.
     */
    public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
        width = w;
        height = h;
        initCamera();
    }

    private void configureCamera() {
        Camera.Parameters parameters;
        parameters = mCamera.getParameters();
        previewSizes = parameters.getSupportedPreviewSizes();
        pictureSizes = parameters.getSupportedPictureSizes();
        // PhotoHelper is asked for a supported picture size for 640x480; a null result leaves the
        // camera's default picture size.
        Camera.Size pictureSize = PhotoHelper.getOptimalPreviewSize(pictureSizes, 640, 480, false);
        if (pictureSize != null)
            parameters.setPictureSize(pictureSize.width, pictureSize.height);
        int rot = getScreenRotation();
        // The target is the surface size, and the last flag is true when the angle is 0 or 180;
        // when no size is found, the preview falls back to 640x480.
        previewSize = PhotoHelper.getOptimalPreviewSize(previewSizes, this.width, this.height, rot == 0 || rot == 180);
        if (previewSize != null)
            parameters.setPreviewSize(previewSize.width, previewSize.height);
        else
            parameters.setPreviewSize(640, 480);
        List<String> focusModes = parameters.getSupportedFocusModes();
        if (focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE))
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
        // Example: rot 0 gives (450-0)%360 = 90, and rot 90 gives 0.
        mCamera.setDisplayOrientation((450 - rot) % 360);
        mCamera.setParameters(parameters);
    }

    public void surfaceDestroyed(SurfaceHolder holder) {
        releaseCamera();
    }

    public void releaseCamera() {
        // Nothing happens unless a camera is running, so a repeat call or a call after a failed
        // start has no effect.
        if (hasCamera) {
            if (mCamera != null) {
                mCamera.stopPreview();
                mCamera.release();
                mCamera = null;
                hasCamera = false;
            }
        }
    }

    public interface Callback {
        public void cameraNotAvailable();
    }
}
