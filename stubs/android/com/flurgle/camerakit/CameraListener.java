/*
 * Stand-in for CameraListener of CameraKit (com.flurgle.camerakit), which no registry here
 * serves: the callbacks CameraView reports to. Each does nothing until overridden.
 */
package com.flurgle.camerakit;

import android.graphics.YuvImage;

import java.io.File;

public abstract class CameraListener {

    public void onCameraOpened() {
    }

    public void onCameraClosed() {
    }

    public void onPictureTaken(byte[] jpeg) {
    }

    public void onPictureTaken(YuvImage yuv) {
    }

    public void onVideoTaken(File video) {
    }
}
