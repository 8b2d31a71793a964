/*
 * Camera JPEG callback that saves a captured shot as a rotated picture. Preview.takePicture sets
 * the selected camera id and the sizes on this object, then hands it to Camera.takePicture. When
 * the shot arrives, onPictureTaken decodes the bytes, rotates them by that camera's mounting
 * orientation through PhotoHelper.rotateBitmap, and writes a JPEG to the file given at
 * construction. It then restarts the preview and reports the path to the listener.
 */
package com.evvenex.dating.pictures;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.media.ExifInterface;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class PhotoHandler implements Camera.PictureCallback {

    private final Context context;
    private OnPictureSavedListener picTakenListener;
    private int offset = 0;
    private File file;
    private boolean useFrontCam;
    private int camWidth, camHeight, surfaceWidth, surfaceHeight, selectedCameraID;

    public PhotoHandler(Context context, OnPictureSavedListener listener, int offset, File f, boolean isFront) {
        this.context = context;
        this.picTakenListener = listener;
        this.offset = offset;
        // This is the target file; when it is null, onPictureTaken does nothing and does not even
        // restart the preview.
        this.file = f;
        this.useFrontCam = isFront;
    }

    public void setSelectedCameraID(int c) {
        selectedCameraID = c;
    }

    public void setCamDimensions(int w, int h) {
        camWidth = w;
        camHeight = h;
    }

    public void setSurfaceDimensions(int w, int h) {
        surfaceWidth = w;
        surfaceHeight = h;
    }

    @Override
    public void onPictureTaken(byte[] data, Camera camera) {
        FileOutputStream out;
        File pictureFile =
                this.file;
        if (pictureFile != null)
        {
            // decodeByteArray returns null for bytes it cannot decode; then nothing is written,
            // but the preview is still restarted and the listener is still called.
            Bitmap bm = BitmapFactory.decodeByteArray(data, 0, data.length);
            if (bm != null) {
                Camera.CameraInfo info = new Camera.CameraInfo();
                // This uses the id set by setSelectedCameraID, so that setter must run before the
                // shot; info.orientation is the sensor's mounting angle in degrees.
                Camera.getCameraInfo(selectedCameraID, info);
                bm = PhotoHelper.rotateBitmap(bm, info.orientation, false);
                try {
                    out = new FileOutputStream(pictureFile);
                    // Quality 100 is the highest JPEG quality, which keeps the loss from
                    // re-encoding small.
                    bm.compress(Bitmap.CompressFormat.JPEG, 100, out);
                    out.flush();
                    out.close();
                    // Recycling frees the pixel memory once the file is written; an exception
                    // skips it.
                    bm.recycle();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // The camera stops its preview after taking a picture, so the preview must be
            // restarted to keep the viewfinder live.
            camera.startPreview();
            if (picTakenListener != null) {
                picTakenListener.onPictureSaved(pictureFile.getAbsolutePath());
            }
        }
    }

    private int getExifRotation(String path) {
        int r = 90;
        try {
            ExifInterface exif = new ExifInterface(path);
            Log.d("EXIF value", exif.getAttribute(ExifInterface.TAG_ORIENTATION));
            if (exif.getAttribute(ExifInterface.TAG_ORIENTATION).equalsIgnoreCase("6"))
                r = 90;
            else if (exif.getAttribute(ExifInterface.TAG_ORIENTATION).equalsIgnoreCase("8"))
                r = 270;
            else if (exif.getAttribute(ExifInterface.TAG_ORIENTATION).equalsIgnoreCase("3"))
                r = 180;
            else if (exif.getAttribute(ExifInterface.TAG_ORIENTATION).equalsIgnoreCase("0"))
                r = 90;
        } catch (FileNotFoundException e) {
            Log.d("Info", "File not found: " + e.getMessage());
        } catch (IOException e) {
            Log.d("TAG", "Error accessing file: " + e.getMessage());
        }
        return r;
    }
}
