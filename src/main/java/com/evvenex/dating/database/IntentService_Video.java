/*
 * Uploads a recorded video to S3 and retries through a broadcast until the upload succeeds or the
 * retry budget runs out. Each run reads the key, file, user and contact ids, video type and camera
 * from the extras and tries the upload once. On success it asks the server to convert the video
 * and saves a new state. On failure it either rebroadcasts VIDEO_FILE_REPEAT with a higher counter
 * or, once the counter passes 3, saves a failure state, calls the listener kept in AppVar and
 * posts an error notification. Each of these three outcomes ends with completeWakefulIntent.
 */
package com.evvenex.dating.database;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Pair;

import com.evvenex.dating.AppVar;
import com.evvenex.dating.R;
import com.evvenex.dating.RequestsActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class IntentService_Video extends IntentService {
    public interface OnVideoIntentListener {
        public void onVideoReceived();
    }

    /**
     * The copy stored in AppVar, not this field, is what onHandleIntent reads before notifying.
     */
    private OnVideoIntentListener listener = null;

    public static final String VIDEO_FILE_REPEAT = "com.evvenex.VIDEO_FILE_REPEAT";

    public IntentService_Video() {
        super("VideoIntentService");
    }

    /**
     * The given context must implement OnVideoIntentListener, or the cast throws
     * ClassCastException. The listener is also stored in AppVar so later upload runs can reach it.
     */
    public void setOnVideoIntentListener(Context context) {
        listener = (OnVideoIntentListener) context;
        AppVar appState = ((AppVar) context.getApplicationContext());
        appState.set_video_listener(listener);
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        Bundle extras = intent.getExtras ();
        Context appContext = getApplicationContext();

        String key;
        String my_id;
        String contact_id;
        String video_type;
        String filename;
        int screen;
        int repeats;
        boolean frontcam;

        my_id = extras.getString("id", "self");
        contact_id = extras.getString("contactid","contact");
        filename = extras.getString("filename", "video.mpg");
        video_type = extras.getString("video_type", "TYPE_ASK");
        screen = extras.getInt("screen",0);
        frontcam = extras.getBoolean("cam",true);

        // An intent with no action proceeds as a repeat. Any other action ends the run before
        // anything is uploaded.
        if (intent.getAction() != null && !intent.getAction().equals(IntentService_Video.VIDEO_FILE_REPEAT)) {
            return;
        }

        key = extras.getString("key", "");
        // Without a repeats extra the counter starts at 3, so a failed upload goes straight to the
        // give-up branch. An upload first sent with 0 gets four tries in total, at counters 0, 1,
        // 2 and 3.
        repeats = extras.getInt("repeats", 3);

        boolean uploaded = FileFunctions.saveS3_direct(appContext, key, filename);

        // The counter is incremented before the checks, so the give-up test sees the count
        // including this attempt.
        repeats++;

        if (uploaded) {

            File video_file = new File(filename);
            // The size is in whole kilobytes by integer division, so a file of 2,500,999 bytes is
            // sent as 2500.
            start_conversion(key, frontcam, (int)(video_file.length()/1000));

            if (video_type.equals("TYPE_ASK")) {
                SaveState.db_save_state(appContext,false,my_id,contact_id,5,-1,0,"");
            }
            else if (video_type.equals("TYPE_REPLY")) {
                SaveState.db_save_state(appContext,false,my_id,contact_id,3,-1,0,"");
            }

            VideoBroadcastReceiver.completeWakefulIntent(intent);

        }

        else if (repeats > 3) {

            if (video_type.equals("TYPE_ASK")) {
                // The failure branch saves its own codes: 1 for TYPE_ASK and 5 for TYPE_REPLY. Any
                // other type saves no state.
                SaveState.db_save_state(appContext, false, contact_id, my_id, 1, -1, 0, "");
            }
            else if (video_type.equals("TYPE_REPLY")) {
                SaveState.db_save_state(appContext, false, contact_id, my_id, 5, -1, 0, "");
            }

            AppVar appState = ((AppVar)getApplicationContext());

            listener = appState.get_video_listener();
            if (listener != null) {
                listener.onVideoReceived();
            }

            sendNotification();
            VideoBroadcastReceiver.completeWakefulIntent(intent);

        } else {

            // The retry broadcast carries every value read above plus the new counter, so the next
            // run can rebuild the same upload from its extras alone.
            final Intent new_intent = new Intent(VIDEO_FILE_REPEAT);
            new_intent.putExtra("repeats", repeats);
            new_intent.putExtra("key", key);
            new_intent.putExtra("filename",filename);
            new_intent.putExtra("id", my_id);
            new_intent.putExtra("contactid",contact_id);
            new_intent.putExtra("screen",screen);
            new_intent.putExtra("video_type", video_type);
            new_intent.putExtra("cam", frontcam);
            sendBroadcast(new_intent);
            VideoBroadcastReceiver.completeWakefulIntent(intent);
        }
    }

    /**
     * Puts the parents of RequestsActivity on a back stack beneath it, so tapping the error notice
     * opens that screen with normal back navigation. Notification id 2 is fixed, so a later
     * failure replaces the earlier notice instead of adding another.
     */
    public void sendNotification() {

        TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
        String msg = getResources().getString(R.string.videoerror);

        Intent resultIntent = new Intent(this, RequestsActivity.class);
        stackBuilder.addParentStack(RequestsActivity.class);
        stackBuilder.addNextIntent(resultIntent);

        PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0,PendingIntent.FLAG_UPDATE_CURRENT);

        Notification n;
        n  = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.p2d_icon_white)
                .setContentTitle(getResources().getString(R.string.app_name))
                .setContentText(msg)
                .setContentIntent(resultPendingIntent)
                .setAutoCancel(true)
                .build();

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        notificationManager.notify(2, n);
    }

    /**
     * Start video conversion
     * @param key file to be converted
     * @param frontcam source
     * @param size size in kB
     */

    private void start_conversion(String key, boolean frontcam, int size) {

        // cam is sent as 3 for the front camera and 1 otherwise. All three values go as strings in
        // one mp4_convert request whose reply is ignored.
        List<Pair<String, String>> params = new ArrayList<Pair<String, String>>();
        params.add(new Pair<String, String>("key", key));
        params.add(new Pair<String, String>("cam", frontcam ? "3" : "1"));
        params.add(new Pair<String, String>("size", Integer.toString(size)));
        ServerRequest.getJSONFromUrl(getApplicationContext(),"mp4_convert",params);
        params.clear();
    }
}
