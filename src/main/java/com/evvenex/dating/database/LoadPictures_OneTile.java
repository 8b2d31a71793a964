/*
 * Loads one profile picture in the background and shows it in a single ImageView. doInBackground
 * takes the first id of the request's "id" array and returns a cached file that still decodes, or
 * else downloads one. It returns null on any failure. onPostExecute decodes the file at size by
 * size, rounds its corners and stretches it to fill the view.
 */
package com.evvenex.dating.database;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.evvenex.dating.help.Helpers;

import java.io.File;
import java.lang.ref.WeakReference;

import org.json.JSONObject;

public class LoadPictures_OneTile extends AsyncTask<JSONObject, String, String> {
    @SuppressLint("StaticFieldLeak")
    private Context context;
    @SuppressLint("UseSparseArrays")
    private WeakReference<ImageView> iView;
    private int size;

    public LoadPictures_OneTile(Context context, ImageView view, int size ) {
        this.context = context;
        this.iView = new WeakReference<>(view);
        this.size = size;
    }

    @Override
    public String doInBackground(JSONObject... params) {
        try {
            String loadId = params[0].getJSONArray("id").getJSONObject(0).getString("_id");
            String fileDir = Helpers.fileDir(context) + "/" + loadId;
            String filePath = fileDir + "/mypicture.jpg";
            String s3name = loadId + "/mypicture.jpg";
            //check, if you can create the directory, if not don't save data
            File dir = new File(fileDir);
            File file = new File(filePath);
            // Decoding rejects a corrupt or truncated cached file, which then falls through to the
            // download branch.
            if (file.exists() && BitmapFactory.decodeFile(filePath) != null) { return filePath; }
            else {
                if (dir.exists() || dir.mkdirs()) {
                    if (FileFunctions.loadS3_direct(context, s3name, filePath)) {
                        return filePath;
                    } else { /* loading failed */
                        // A failed download leaves no partial file behind for the cache check to
                        // find next time.
                        if (file.exists()) {
                            file.delete();
                        }
                    }
                }
            }
        } catch (Exception ignored) {}
        return null;
    }

    @Override
    public void onPostExecute(String fileName) {
        if (fileName != null && iView != null) {
            ImageView iv = iView.get();
            if (iv != null) {
                iv.setImageBitmap(MyBitmap.roundedBitmap(MyBitmap.optimizedBitmap(fileName, size, size), 10));
                iv.setScaleType(ImageView.ScaleType.FIT_XY);
                iv.invalidate();
            }
            // The view reference is cleared only after a path came back; a null result leaves it
            // set.
            iView = null;
        }
    }
}
