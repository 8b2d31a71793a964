/*
 * Fetches profile pictures for up to 200 users listed in a JSON array and shows each one in its
 * PictureView row as soon as it is ready. doInBackground walks the id array and reuses a cached
 * mypicture.jpg only if it decodes; otherwise it downloads the picture from S3. It then publishes
 * the local path with the list index. onProgressUpdate runs on the UI thread and sets a rounded
 * bitmap on the visible row at that index, and onPostExecute drops the view reference.
 */
package com.evvenex.dating.database;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.support.annotation.IdRes;
import android.view.View;
import android.widget.ImageView;

import com.evvenex.dating.help.Helpers;
import com.evvenex.dating.slider.PictureView;

import java.io.File;
import java.lang.ref.WeakReference;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoadPictures_ABCD extends AsyncTask<JSONObject, String, Void> {

    private Context context;
    /**
     * Held weakly so a running task does not keep a discarded list view alive. Updates stop once
     * the view is collected.
     */
    private WeakReference<PictureView> coverFlow;
    /**
     * This id is looked up inside each row, so a row's image view must carry it for an update to
     * land.
     */
    @IdRes int IMAGE=100;

    public LoadPictures_ABCD(Context context, PictureView coverFlow) {
        this.context = context;
        this.coverFlow = new WeakReference<PictureView>(coverFlow);
    }

    @Override
    public Void doInBackground(JSONObject... pars) {

        String fileDir = Helpers.fileDir(context);

        try {
            JSONArray arr = pars[0].getJSONArray("id");
            String fileName;
            String S3name;
            File dir;
            File file;
            int count, i;

            count = arr.length();
            // Entries past index 199 are ignored, so a list of 250 users loads only the first 200
            // pictures.
            if (count > 200) count = 200;
            for (i = 0; i < count; i++) {
                // Each element must hold user._id. A missing field throws JSONException, which
                // ends the whole loop at that element.
                String userid = arr.getJSONObject(i).getJSONObject("user").getString("_id");
                fileName = fileDir + "/" + userid + "/mypicture.jpg";
                S3name = userid + "/mypicture.jpg";
                dir = new File(fileDir);
                file = new File(fileName);
                // A cached file that fails to decode is treated like a missing one and downloaded
                // again over it.
                if (file.exists() && BitmapFactory.decodeFile(fileName) != null) {
                    publishProgress(fileName, Integer.toString(i));
                } else if (dir.exists() || dir.mkdirs()) {
                    if (FileFunctions.loadS3_direct(context, S3name, fileName)) {
                        publishProgress(fileName, Integer.toString(i));
                    } else {
                        // Removes any partial file left by a failed download so it is not kept on
                        // disk.
                        if (file.exists()) {
                            file.delete();
                        }
                    }
                }
            }
        } catch (JSONException ignored){
        }
        return null;
    }

    @Override
    public void onProgressUpdate(String... params) {
        if (coverFlow != null) {
            final PictureView pv = coverFlow.get();
            if (pv != null) {
                // Maps the list index to a child of the visible range: with first visible position
                // 10, index 12 is child 2. Indexes scrolled out of view are skipped.
                int position = Integer.valueOf(params[1]);
                int fvp = pv.getFirstVisiblePosition();
                int lvp = pv.getLastVisiblePosition();
                if (fvp <= position && lvp >= position) {
                    View v = pv.getChildAt(position - fvp);
                    if (v != null) {
                        ImageView ivImage = v.findViewById(IMAGE);
                        if (ivImage != null) {
                            // The file is decoded again here on the UI thread and passed with 5 to
                            // roundedBitmap.
                            ivImage.setImageBitmap(MyBitmap.roundedBitmap(BitmapFactory.decodeFile(params[0]), 5));
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onPostExecute(Void v) {
        coverFlow = null;
    }

}
