/*
 * Fetches profile pictures for every entry of a JSON list in the background and draws them into
 * the matching visible rows of a ListView. For each entry, doInBackground finds the id, reuses a
 * readable cached file under the app's file directory or downloads one, and reports the pair (file
 * path, row index) through publishProgress. onProgressUpdate then runs on the UI thread, decodes
 * the file at size by size, rounds it and sets it on that row's image view. The list is held
 * weakly and dropped when the task ends.
 */
package com.evvenex.dating.database;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.evvenex.dating.R;
import com.evvenex.dating.help.Helpers;

import java.io.File;
import java.lang.ref.WeakReference;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoadPictures_List extends AsyncTask<JSONObject, String, Void> {
    @SuppressLint("StaticFieldLeak")
    private Context context;
    @SuppressLint("UseSparseArrays")
    private WeakReference<ListView> listView;
    /**
     * When true, each entry nests its id inside a "user" object; otherwise the id sits directly on
     * the entry.
     */
    private boolean dist;
    /**
     * Target width and height in pixels for decoding each picture.
     */
    private int size;

    public LoadPictures_List(Context context, ListView listView, boolean dist, int size){
        this.context = context;
        this.listView = new WeakReference<>(listView);
        this.dist = dist;
        this.size = size;
    }

    @Override
    public Void doInBackground(JSONObject... params) {
        try {
            JSONArray arr = params[0].getJSONArray("id");
            int arr_length = arr.length();
            String phoneFileDir = Helpers.fileDir(context);
            for (int idx = 0; idx < arr_length; idx++) {
                // A malformed entry is skipped on its own, while any other exception ends the
                // whole loop through the outer catch.
                try {
                    String loadId;
                    if (dist) {
                        loadId = arr.getJSONObject(idx).getJSONObject("user").getString("_id");
                    } else {
                        loadId = arr.getJSONObject(idx).getString("_id");
                    }
                    String fileDir = phoneFileDir + "/" + loadId;
                    String fileName = fileDir + "/mypicture.jpg";
                    String s3name = loadId + "/mypicture.jpg";
                    // A cached file counts only if it also decodes as a bitmap, so a truncated
                    // earlier download is fetched again.
                    if ((new File(fileName)).exists() && BitmapFactory.decodeFile(fileName) != null) {
                        publishProgress(fileName, Integer.toString(idx));
                    } else {
                        //check, if you can create the directory, if not don't save data
                        File dir = new File(fileDir);
                        if (dir.exists() || dir.mkdirs()) {
                            if (FileFunctions.loadS3_direct(context, s3name, fileName)) {
                                publishProgress(fileName, Integer.toString(idx));
                            } else { /* loading failed */
                                // Removes any partial file so that a later run downloads the
                                // picture again instead of finding a broken leftover.
                                if ((new File(fileName)).exists()) { (new File(fileName)).delete(); }
                            }
                        }
                    }
                } catch (JSONException ignored) {}
            }
        } catch (Exception ignored) {}
        return null;
    }

    @Override
    public void onProgressUpdate(String... params) {
        if (listView != null) {
            ListView lv = listView.get();
            if (lv != null) {
                int position = Integer.valueOf(params[1]);
                int fvp = lv.getFirstVisiblePosition();
                int lvp = lv.getLastVisiblePosition();
                // Rows scrolled out of view are skipped because getChildAt indexes only the
                // visible children: with rows 5 to 9 shown, position 7 maps to child 2.
                if (fvp <= position && lvp >= position) {
                    View childView = lv.getChildAt(position - fvp);
                    if (childView != null) {
                        ImageView iv = childView.findViewById(R.id.image);
                        if (iv != null) {
                            iv.setImageBitmap(MyBitmap.roundedBitmap(MyBitmap.optimizedBitmap(params[0], size, size), 60));
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onPostExecute(Void result) {
        // Drops the list reference once all pictures are handled, so any later update finds null
        // and does nothing.
        listView = null;
    }
}
