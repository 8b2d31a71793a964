package com.evvenex.dating.pictures;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.hardware.Camera;

import java.util.List;

/**
 * Picture helpers for the camera screens.
 */
public class PhotoHelper {
    private static final double ASPECT_TOLERANCE = 0.1;

    /**
     * Turns the bitmap clockwise by degrees and, with mirror, flips it left to right. The source
     * is left as it is; 0 degrees without mirror gives the source back. A null source gives null.
     */
    public static Bitmap rotateBitmap(Bitmap source, int degrees, boolean mirror) {
        if (source == null)
            return null;
        if (degrees % 360 == 0 && !mirror)
            return source;
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        if (mirror)
            matrix.postScale(-1, 1);
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }

    /**
     * The camera size closest in height to a w x h surface among those of about the same aspect
     * ratio, or the closest in height of all when none has that ratio. Camera sizes are
     * landscape, so for a portrait surface w and h are swapped. Null when there are no sizes.
     */
    public static Camera.Size getOptimalPreviewSize(List<Camera.Size> sizes, int w, int h, boolean portrait) {
        if (sizes == null || sizes.isEmpty() || w <= 0 || h <= 0)
            return null;
        if (portrait) {
            int t = w;
            w = h;
            h = t;
        }
        double targetRatio = (double) w / h;
        Camera.Size optimalSize = null;
        double minDiff = Double.MAX_VALUE;
        for (Camera.Size size : sizes) {
            double ratio = (double) size.width / size.height;
            if (Math.abs(ratio - targetRatio) > ASPECT_TOLERANCE)
                continue;
            if (Math.abs(size.height - h) < minDiff) {
                optimalSize = size;
                minDiff = Math.abs(size.height - h);
            }
        }
        if (optimalSize == null) {
            minDiff = Double.MAX_VALUE;
            for (Camera.Size size : sizes) {
                if (Math.abs(size.height - h) < minDiff) {
                    optimalSize = size;
                    minDiff = Math.abs(size.height - h);
                }
            }
        }
        return optimalSize;
    }
}
