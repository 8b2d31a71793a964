/*
 * Stand-in for CameraView of CameraKit (com.flurgle.camerakit), which no registry here serves.
 * The camera is a device, so this view shows a solid colour instead of a preview. start() and
 * stop() report the camera as opened and closed, and a recording writes a short placeholder MP4
 * (a file-type header and the take's length in milliseconds, no picture) into the app's cache
 * folder, which is handed to onVideoTaken when the recording stops.
 */
package com.flurgle.camerakit;

import android.content.Context;
import android.graphics.Color;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class CameraView extends FrameLayout {

    private CameraListener listener = new CameraListener() { };
    private boolean opened;
    private boolean recording;
    private long recordingStart;

    public CameraView(Context context) {
        this(context, null);
    }

    public CameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.DKGRAY);
    }

    public void setCameraListener(CameraListener listener) {
        this.listener = listener;
    }

    /** 0 is the back camera, 1 the front one; the stand-in shows them in two shades. */
    public void setFacing(int facing) {
        setBackgroundColor(facing == 1 ? Color.GRAY : Color.DKGRAY);
    }

    public void start() {
        if (opened) return;
        opened = true;
        listener.onCameraOpened();
    }

    public void stop() {
        if (!opened) return;
        opened = false;
        listener.onCameraClosed();
    }

    public void startRecordingVideo() {
        recording = true;
        recordingStart = SystemClock.elapsedRealtime();
    }

    public void stopRecordingVideo() {
        if (!recording) return;
        recording = false;
        long length = SystemClock.elapsedRealtime() - recordingStart;
        File video = new File(getContext().getCacheDir(), "camerakit_" + System.currentTimeMillis() + ".mp4");
        try {
            writeVideo(video, length);
        } catch (IOException e) {
            return;
        }
        listener.onVideoTaken(video);
    }

    /** An ISO media "ftyp" box followed by an "mdat" box that holds the take's length. */
    private static void writeVideo(File file, long lengthMillis) throws IOException {
        DataOutputStream out = new DataOutputStream(new FileOutputStream(file));
        try {
            out.writeInt(20);
            out.writeBytes("ftyp");
            out.writeBytes("mp42");
            out.writeInt(0);
            out.writeBytes("isom");
            out.writeInt(16);
            out.writeBytes("mdat");
            out.writeLong(lengthMillis);
        } finally {
            out.close();
        }
    }
}
