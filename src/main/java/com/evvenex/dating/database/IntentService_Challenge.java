/*
 * Uploads a challenge entry on the service's worker thread. It first posts the note and the
 * picture flag to the server ("ch_putnew"). With a picture, it uploads the full image to S3 under
 * id/chid/chpicture.jpg, then builds a thumbnail from that local file and writes it as a JPEG to
 * the thumb path. The thumbnail upload to id/chid/chthumb.jpg always comes last, after the picture
 * upload when there is one.
 */
package com.evvenex.dating.database;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Pair;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

// ---------------------------------------------------------------------------------------------
// uploads a challenge note, its picture and thumbnail

public class IntentService_Challenge extends IntentService {

    public IntentService_Challenge() {
        super("ChallengeIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Context context = getApplicationContext();
        String id = intent.getStringExtra("id");
        String challengeid = intent.getStringExtra("chid");
        String note = intent.getStringExtra("note");
        // A missing "pict" extra counts as having a picture.
        boolean has_picture = intent.getBooleanExtra("pict", true);
        String full_filename = intent.getStringExtra("chpic");
        String thumb_filename = intent.getStringExtra("chthumb");

        // Save challenge note and tell whether it is a picture event
        List<Pair<String, String>> params = new ArrayList<>();
        params.add(new Pair<>("chid", challengeid));
        params.add(new Pair<>("id", id));
        params.add(new Pair<>("note", note));
        // The flag is sent as the text "true" or "false".
        params.add(new Pair<>("pict", Boolean.toString(has_picture)));
        // The reply is not checked; the uploads go ahead whatever the server answered.
        ServerRequest.getJSONFromUrl(context, "ch_putnew", params);
        params.clear();

        if (has_picture) {
            // Save full size picture
            String name = id + "/" + challengeid + "/chpicture.jpg";
            // The upload result is ignored, so a failed picture upload does not stop the thumbnail
            // step.
            FileFunctions.saveS3_direct(context, name, full_filename);
            // create thumb in phone
            Bitmap bm = MyBitmap.createThumbBitmap(full_filename);
            // If no bitmap could be made, nothing is written, and the final upload sends whatever
            // file is already at thumb_filename.
            if (bm != null) {
                try {
                    // Save thumb into local storage
                    FileOutputStream fos = new FileOutputStream(new File(thumb_filename));
                    // JPEG quality 70 on a 0–100 scale.
                    bm.compress(Bitmap.CompressFormat.JPEG, 70, fos);
                    fos.flush();
                    fos.close();
                } catch (IOException ignored) {}
                // Pixel memory is freed only after compress has used it.
                bm.recycle();
            }
        }
        // Save thumb to tell all is done
        String name = id + "/" + challengeid + "/chthumb.jpg";
        // Without a picture, the uploaded thumbnail is whatever file the caller placed at
        // thumb_filename.
        FileFunctions.saveS3_direct(context,name, thumb_filename);
    }
}
