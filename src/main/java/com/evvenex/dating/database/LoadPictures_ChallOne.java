/*
 * Resolves one picture to a local file, downloading it from S3 when it is not already present,
 * then shows it in an ImageView with Glide. The first argument selects a challenge image when it
 * equals chal and the user's profile picture otherwise. The pict flag picks the full challenge
 * picture over the thumbnail. The work runs off the UI thread, and onPostExecute does the display
 * on it.
 */
package com.evvenex.dating.database;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.evvenex.dating.help.Helpers;

import java.io.File;
import java.lang.ref.WeakReference;

public class LoadPictures_ChallOne  extends AsyncTask<String, Void, String> {

    private Context context;
    private WeakReference<ImageView> iView;
    private boolean pict;
    private int width;
    private int height;

    public LoadPictures_ChallOne(Context context, boolean pict, ImageView iv, int width, int height) {
        this.context = context;
        this.pict = pict;
        this.iView = new WeakReference<ImageView>(iv);
        this.width = width;
        this.height = height;
    }

    @Override
    public String doInBackground(String... pars) {

        boolean chalpic;
        String userid;
        String chalid;
        String filename;
        String S3name;
        String fileDir;
        File dir;
        File file;

        chalpic = pars[0].equals("chal");
        userid = pars[1];
        chalid = pars[2];

        fileDir = Helpers.fileDir(context) + "/" + userid;

        if (chalpic) {
            // For user u1, challenge c9 and pict true, this gives <files>/u1/c9p.jpg locally and
            // u1/c9/chpicture.jpg on S3. With pict false, it gives c9.jpg and chthumb.jpg.
            filename = fileDir + "/" + chalid + (pict ? "p" : "") + ".jpg";
            S3name = userid + "/" + chalid + "/" + (pict ? "chpicture.jpg" : "chthumb.jpg");
        }
        else {
            filename = fileDir + "/mypicture.jpg";
            S3name = userid + "/mypicture.jpg";
        }

        try {
            dir = new File(fileDir);
            file = new File(filename);
            // Any existing file is returned as is, without checking that it decodes.
            if (file.exists()) {
                return filename;
            } else if (dir.exists() || dir.mkdirs()) {
                if (FileFunctions.loadS3_direct(context, S3name, filename)) {
                    return filename;
                } else {
                    // A failed download removes whatever partial file it wrote, and the method
                    // then falls through to return null.
                    if (file.exists()) file.delete();
                }
            }
        }
        catch (Exception e) {

        }
        return null;
    }

    @Override
    public void onPostExecute(String filename) {
        // A null path, or a view that has already been collected, means nothing is shown.
        if (iView != null) {
            ImageView iv = iView.get();
            if (iv != null) {
                if (filename != null) {
                    Glide.with(context).load(filename).centerCrop().into(iv);
                    iv.setTag(filename);
                    iv.invalidate();
                }
            }
        }
        // Dropping the reference after the single result keeps a finished task from holding the
        // view.
        iView = null;
    }
}
