/*
 * Uploads a user's profile photo to S3 as <id>/mypicture.jpg and then reports the outcome to the
 * server in a pic request.
 */
package com.evvenex.dating.database;

import android.app.IntentService;
import android.content.Intent;
import android.util.Pair;

import java.util.ArrayList;
import java.util.List;

public class IntentService_Selfie extends IntentService {

    public IntentService_Selfie() {
        super("SelfieIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        String my_id;
        String filename;

        filename = intent.getStringExtra("filename");
        my_id = intent.getStringExtra("my_id");

        save_mypicture(filename, my_id);
    }

    /**
     * The pic parameter is 1 when the S3 upload returns true and 0 otherwise, so the server hears
     * about failed uploads too. Any exception raised along the way is swallowed, and then nothing
     * is reported.
     */
    public void save_mypicture(String filename, String my_id) {

        String s3_filename = my_id+"/mypicture.jpg";

        try {
            String pic_saved;
            if (FileFunctions.saveS3_direct(getApplicationContext(), s3_filename, filename)) {
                pic_saved = "1";
            } else {
                pic_saved = "0";
            }
            List<Pair<String, String>> params = new ArrayList<Pair<String, String>>();
            params.add(new android.util.Pair<String, String>("id", my_id));
            params.add(new Pair<String, String>("pic", pic_saved));
            ServerRequest.getJSONFromUrl(getApplicationContext(), "pic", params);
            params.clear();
        } catch (Exception e) {
        }
    }
}
