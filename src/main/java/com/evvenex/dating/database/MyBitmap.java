package com.evvenex.dating.database;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

// ---------------------------------------------------------------------------------------------
// bitmap helpers: rounded corners, scaled decoding and thumbnails

public class MyBitmap {
    // Longer side of a thumbnail, in pixels
    private static final int THUMB_SIZE = 256;

    /**
     * Returns a new bitmap with corners rounded by radius pixels (0 gives a plain copy), so the
     * caller may recycle the source. A null source gives null.
     */
    public static Bitmap roundedBitmap(Bitmap bitmap, int radius) {
        if (bitmap == null)
            return null;
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        canvas.drawRoundRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()), radius, radius, paint);
        return output;
    }

    /**
     * Decodes the file subsampled so that it is still at least w x h. Null when the file can't be
     * decoded.
     */
    public static Bitmap optimizedBitmap(String path, int w, int h) {
        if (path == null)
            return null;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            options.inSampleSize = sampleSize(options, w, h);
            options.inJustDecodeBounds = false;
            return BitmapFactory.decodeFile(path, options);
        } catch (Throwable e) {
            return null;
        }
    }

    /**
     * Same as optimizedBitmap(String, int, int), for JPEG data in memory.
     */
    public static Bitmap optimizedBitmap(byte[] jpeg, int w, int h) {
        if (jpeg == null)
            return null;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length, options);
            options.inSampleSize = sampleSize(options, w, h);
            options.inJustDecodeBounds = false;
            return BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length, options);
        } catch (Throwable e) {
            return null;
        }
    }

    /**
     * A picture file scaled down to at most THUMB_SIZE on its longer side, or null.
     */
    public static Bitmap createThumbBitmap(String path) {
        Bitmap bm = optimizedBitmap(path, THUMB_SIZE, THUMB_SIZE);
        if (bm == null)
            return null;
        int longer = Math.max(bm.getWidth(), bm.getHeight());
        if (longer <= THUMB_SIZE)
            return bm;
        Bitmap thumb = Bitmap.createScaledBitmap(bm, bm.getWidth() * THUMB_SIZE / longer,
                bm.getHeight() * THUMB_SIZE / longer, true);
        if (thumb != bm)
            bm.recycle();
        return thumb;
    }

    // Largest power of two that keeps both sides at least w x h
    private static int sampleSize(BitmapFactory.Options options, int w, int h) {
        int sample = 1;
        if (w > 0 && h > 0 && options.outWidth > 0 && options.outHeight > 0) {
            while (options.outWidth / (sample * 2) >= w && options.outHeight / (sample * 2) >= h)
                sample *= 2;
        }
        return sample;
    }
}
