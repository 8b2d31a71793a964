/*
 * Handles each push intent on the IntentService worker thread. It turns the extras into a numeric
 * type, checks them in process_message against the user id stored in the "AppPref" preferences,
 * and stores incoming chat lines through ChatHelpers. A switch then decides per type whether to
 * call the listener kept in AppVar, post a notification through sendNotification, reload a contact
 * picture or wipe local data for a forced logout. The listener lives in AppVar rather than in this
 * instance because onHandleIntent reloads it from there on every message. Every intent ends by
 * releasing the wake lock through GcmBroadcastReceiver.completeWakefulIntent.
 */
package com.evvenex.dating.chat;

import android.app.ActivityManager;
import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Pair;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.evvenex.dating.AppVar;
import com.evvenex.dating.GlobalVar;
import com.evvenex.dating.MainMenuActivity;
import com.evvenex.dating.R;
import com.evvenex.dating.Screen001;
import com.evvenex.dating.challenge.Screen305;
import com.evvenex.dating.database.ClearFiles;
import com.evvenex.dating.database.FileFunctionsBkgnd;
import com.evvenex.dating.database.ServerRequest;
import com.evvenex.dating.help.Helpers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * ----------------------------------------------
 *
 *    Google Cloud Messaging used in backgound
 *         to process incoming messages
 *              Play To Date Project
 *
 * ----------------------------------------------
 */

public class GcmIntentService extends IntentService {

    /**
     * Overwritten from AppVar on each received message, so a value set here only reaches later
     * messages through AppVar.
     */
    private OnGcmReceivedListener listener = null;

    /**
     * Receives the sender id, the type returned by process_message, and the message text, which
     * may be "" for game notifications.
     */
    public interface OnGcmReceivedListener {
        void onGcmReceived(String from, int type, String message);
    }

    public GcmIntentService() {
        super("GcmIntentService");
    }

    /**
     * The context must implement OnGcmReceivedListener and its application context must be AppVar,
     * or the casts throw ClassCastException. Storing the listener in AppVar lets later service
     * runs find it.
     */
    public void setOnGcmReceivedListener( Context context )
    {
        listener = (OnGcmReceivedListener) context;

        AppVar appState = (AppVar) context.getApplicationContext();
        appState.set_gcm_listener(listener);
    }

    @Override
    public void onHandleIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
        // The getMessageType() intent parameter must be the intent you received
        // in your BroadcastReceiver.
        String messageType = gcm.getMessageType(intent);

        String file_dir = Helpers.fileDir(this.getApplicationContext());

        // Intents without extras skip all processing and go straight to releasing the wake lock.
        if (!extras.isEmpty()) {  // has effect of unparcelling Bundle
            /*
             * Filter messages based on message type. Since it is likely that GCM
             * will be extended in the future with new message types, just ignore
             * any message types you're not interested in, or that you don't
             * recognize.
             */
            if (GoogleCloudMessaging.
                    MESSAGE_TYPE_SEND_ERROR.equals(messageType)) {

                // Send errors and deleted-message notices both post a notification with type 0,
                // which also becomes its notification id.
                sendNotification(0);

            } else if (GoogleCloudMessaging.
                    MESSAGE_TYPE_DELETED.equals(messageType)) {

                sendNotification(0);

            } else if ( "gcm".equals( messageType ) )
            {
                String action = intent.getAction();
                /* This is incoming message, add it to the local chat file */
                AppVar appState = ((AppVar)this.getApplicationContext());
                if ("com.google.android.c2dm.intent.RECEIVE".equals(action)) {

                    String sender_id = intent.getStringExtra("id");
                    String rec_id = intent.getStringExtra("rec");
                    String date = intent.getStringExtra("date");
                    String message = intent.getStringExtra("message");
                    // The contact id held in AppVar is compared with sender_id to tell whether the
                    // open screen concerns this sender.
                    String contact_id = appState.get_contactid();
                    int type = -1;
                    String type_string = intent.getStringExtra("type");
                    // type stays -1 unless the extra is a non-empty run of digits, and -1 skips
                    // all processing.
                    if ( !TextUtils.isEmpty(type_string) &&
                            TextUtils.isDigitsOnly(type_string) ) {
                        type = Integer.valueOf(intent.getStringExtra("type"));
                    }

                    // While the activity is not visible, current_page stays 0, so none of the page
                    // tests below match and need_date_listener stays false.
                    int current_page = 0;
                    // The current screen only matters while the activity is visible
                    if ( AppVar.isActivityVisible() ) {
                        current_page = appState.get_game_screen();
                    }

                    boolean call_listener = false;
                    listener = appState.get_gcm_listener();

                    boolean game_page = false;
                    if ( current_page == 10 || current_page == 14 || current_page == 20 || current_page == 30 ) {
                        game_page = true;
                    }

                    if ( ((current_page != 255) && ((current_page != 260) || (!contact_id.equals(sender_id)))) &&
                            (current_page != 60) ) {
                        ;
                    }

                    if ( ((current_page != 255) &&
                            (((current_page != 260) && (current_page != 265)) || (!contact_id.equals(sender_id)))) &&
                            ((current_page != 60) && (current_page != 70) && (!game_page)) ) {
                        ;
                    }

                    boolean need_date_listener = false;
                    // This is true on page 255, on page 260 or 265 when the sender is the open
                    // contact, and on page 60. For example, on page 260 with contact_id "x",
                    // sender "x" gives true and sender "y" gives false.
                    if ( ((current_page == 255) ||
                            (((current_page == 260) || (current_page == 265)) && (contact_id.equals(sender_id)))) ||
                            (current_page == 60) ) {
                        need_date_listener = true;
                    }

                    // A game notification without a message is read as one with an empty message.
                    if ( type == GlobalVar.GCM_TYPE_GAME_ADVANCE && message == null ) {
                        message = "";
                    }

                    if ( type > -1 ) {
                        // This must come after the empty-message step above, because
                        // process_message calls message.isEmpty() for game notifications. It
                        // returns the type when the message is accepted, and for chat also stored,
                        // or -1 to drop it.
                        int msg_type = process_message(type, sender_id, rec_id, date, message);

                        if (msg_type >= 0) {
                            boolean display_notification = true;
                            // Every accepted type starts with a notification allowed, and each
                            // case then decides on a listener call and whether to suppress the
                            // notification.
                            switch (msg_type) {
                                case GlobalVar.GCM_TYPE_CHAT: /* Chat message case */
                                    call_listener = true;
                                    break;

                                // Every game notification calls the listener. "1" reloads the
                                // sender's picture without a notification, "2" only calls the
                                // listener, and any other value may fall back to a notification
                                // when no listener is set.
                                case GlobalVar.GCM_TYPE_GAME_ADVANCE: /* Game notification case */
                                    call_listener = true;
                                    if ( message.equals("1") ) {
                                        call_listener = true;

                                        /* Reload the picture */
                                        String filename = file_dir + "/" + sender_id + "/mypicture.jpg";

                                        File local_picture_file = new File(filename);
                                        try {
                                            // The picture is only reloaded when a local copy
                                            // exists and sender_id is a single folder name. The
                                            // local file is deleted first, then
                                            // FileFunctionsBkgnd.loadS3 loads s3name into the same
                                            // path.
                                            if (isPlainName(sender_id) && local_picture_file.exists()) {
                                                local_picture_file.delete();
                                                String s3name = sender_id + "/mypicture.jpg";
                                                FileFunctionsBkgnd fileFunctions = new FileFunctionsBkgnd();
                                                fileFunctions.loadS3(this.getApplicationContext(), s3name, filename);
                                            }
                                        } catch (Exception ignore) {
                                        }

                                        display_notification = false;

                                    } else {
                                        if (message.equals("2")) {
                                            call_listener = true;
                                            display_notification = false;
                                        }
                                    }
                                    break;

                                case GlobalVar.GCM_TYPE_CONTACT_REMOVED:
                                    call_listener = true;
                                    display_notification = false;
                                    break;

                                case GlobalVar.GCM_TYPE_CHALLENGE: /* Challenge notification case */
                                    appState.set_chal(1);
                                    call_listener = true;
                                    break;

                                // Both logout types wipe local data through ClearFiles. Screen001
                                // is restarted with the "logout" and "flogout" extras only when
                                // the app is in the foreground, and FLAG_ACTIVITY_NEW_TASK is
                                // needed to start an activity from a service.
                                case GlobalVar.GCM_TYPE_FORCE_LOGOUT: /* Forced logout */
                                case GlobalVar.GCM_TYPE_LOGOUT_SECOND_DEVICE:
                                    display_notification = false;
                                    ClearFiles.clearPhoneData(this.getApplicationContext());
                                    if ( isAppInForeground() ) {
                                        Intent nIntent = new Intent(this, Screen001.class);
                                        nIntent.putExtra("logout", true);
                                        nIntent.putExtra("flogout", true);
                                        nIntent.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK |
                                                Intent.FLAG_ACTIVITY_CLEAR_TOP );
                                        startActivity(nIntent);
                                    }
                                    break;

                                case GlobalVar.GCM_TYPE_DATING_MESSAGE:
                                case 400:
                                case 420:
                                case 430:
                                case 431:
                                case 432:
                                case 433:
                                    // These types reach the listener only when the open screen
                                    // matches, as computed in need_date_listener. Otherwise they
                                    // produce a notification.
                                    call_listener = need_date_listener;
                                    break;

                                default:
                                    break;
                            }
                            // The listener takes precedence. For example, a chat message arriving
                            // with no registered listener posts a notification instead.
                            if (call_listener && ( listener != null )) {
                                listener.onGcmReceived(sender_id, msg_type, message);
                            } else if (display_notification) {
                                sendNotification(msg_type);
                            }
                        }
                    }
                }
            }
        }
        // Release the wake lock provided by the WakefulBroadcastReceiver, whatever the intent held.
        GcmBroadcastReceiver.completeWakefulIntent(intent);
    }

    /* Sender id must name a single folder inside file_dir */
    private static boolean isPlainName(String name) {
        // Same single-segment rule as in ChatHelpers, applied here to sender_id before its picture
        // path is touched.
        return name != null && !name.isEmpty() && !name.equals(".") && !name.equals("..")
                && name.indexOf('/') < 0 && name.indexOf('\\') < 0 && name.indexOf('\0') < 0;
    }

    /**
     * idMatch is true when rec is null, empty or equal to the stored id. Chat needs id, message
     * and idMatch, plus a successful save. Game notifications with "" or "2" are dropped when
     * addressed to someone else. Dating types need rec to equal my_id exactly. Challenge and
     * forced logout need id, message and idMatch, and every other type passes unchanged. For
     * example, with rec "" and my_id "u1", a chat is accepted but a dating type is dropped.
     */
    private int process_message(int type, String id, String rec, String date, String message) {

        boolean idMatch = false;

        String my_id = getSharedPreferences("AppPref", Context.MODE_PRIVATE).getString("id", "");
        String file_dir = Helpers.fileDir(this.getApplicationContext());

        if ( rec == null ) rec = "";
        if ( rec.isEmpty() || rec.equals(my_id) ) {
            idMatch = true;
        }

        switch ( type ) {

            case GlobalVar.GCM_TYPE_CHAT:
                if ( ( id != null ) && ( message != null ) && ( idMatch ) ){
                    // who = 1 stores the line as coming from the contact.
                    boolean result = ChatHelpers.save_chat_message(id, file_dir, 1, date, message);
                    if (!result) {
                        type = -1;
                    }
                } else {
                    type = -1;
                }
                break;

            case GlobalVar.GCM_TYPE_GAME_ADVANCE:
                if ( ( message.isEmpty() || message.equals("2") ) && !idMatch ) {
                    type = -1;
                }
                break;

            case GlobalVar.GCM_TYPE_DATING_MESSAGE:
            case 400:
            case 420:
            case 430:
            case 431:
            case 432:
            case 433:
                if ( !rec.equals(my_id) ) {
                    type = -1;
                }
                break;

            case GlobalVar.GCM_TYPE_CHALLENGE:
            case GlobalVar.GCM_TYPE_FORCE_LOGOUT:
                if ( !(( id != null ) && ( message != null ) && ( idMatch )) ){
                    type = -1;
                }
                break;

            default:
                break;
        }

        return type;
    }

    // Put the message into a notification and post it.
    private void sendNotification(int type) {

        // Picks the text and target activity by type, and the TaskStackBuilder gives the target a
        // parent back stack.
        final TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);

        PendingIntent resultPendingIntent;
        String msg;
        Intent resultIntent;
        switch (type) {
            case GlobalVar.GCM_TYPE_CHAT:
                String my_id = getSharedPreferences("AppPref", Context.MODE_PRIVATE).getString("id", "");
                // count stays 1 without a stored id. A server failure gives 0, which shows the
                // single-message text. For example, 5 gives youvegot + "5" + messagesdot, and 100
                // or more gives morethan100.
                int count = 1;
                if (!my_id.isEmpty()) {
                    count = get_chat_count(this, my_id);
                }
                if (count > 99) {
                    msg = getString(R.string.morethan100);
                } else if (count > 1) {
                    msg = getString(R.string.youvegot) + count + getString(R.string.messagesdot);
                } else {
                    msg = getString(R.string.newmessage);
                }

                resultIntent = new Intent(this, ChatAndPlayActivity.class);

                stackBuilder.addParentStack(ChatAndPlayActivity.class);

                break;

            case GlobalVar.GCM_TYPE_CHALLENGE:
                msg = getResources().getString(R.string.newchalevent);
                resultIntent = new Intent(this, Screen305.class);

                stackBuilder.addParentStack(MainMenuActivity.class);

                break;

            case GlobalVar.GCM_TYPE_GAME_ADVANCE:
                msg = getResources().getString(R.string.newgameevent);
                resultIntent = new Intent(this, MainMenuActivity.class);

                stackBuilder.addParentStack(MainMenuActivity.class);

                break;

            default:
                msg = getResources().getString(R.string.unknownevent);
                resultIntent = new Intent(this, MainMenuActivity.class);

                stackBuilder.addParentStack(MainMenuActivity.class);

                break;

            case GlobalVar.GCM_TYPE_DATING_MESSAGE:
            case 400:
            case 420:
            case 430:
            case 431:
            case 432:
            case 433:

                msg = getResources().getString(R.string.newdatingevent);
                resultIntent = new Intent(this, ChatAndPlayActivity.class);

                stackBuilder.addParentStack(ChatAndPlayActivity.class);

                break;
        }

        resultIntent.setAction(Intent.ACTION_MAIN);
        resultIntent.addCategory(Intent.CATEGORY_LAUNCHER);

        stackBuilder.addNextIntent(resultIntent);
        // FLAG_ONE_SHOT lets the pending intent be used only once.
        resultPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_ONE_SHOT);

        Uri tone = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
        builder
                .setSmallIcon(R.drawable.p2d_icon_white)
                .setContentTitle(getResources().getString(R.string.app_name))
                .setAutoCancel(true)
                .setContentIntent(resultPendingIntent)
                .setSound(tone, AudioManager.STREAM_NOTIFICATION)
                .setContentText(msg);

        NotificationManager mNotificationManager = (NotificationManager)
                getSystemService(Context.NOTIFICATION_SERVICE);
        // Because the type is the notification id, a new notification of the same type replaces
        // the previous one, so chat notices collapse into one that shows the count.
        mNotificationManager.notify(type, builder.build());
    }


    /* ----------- Get number of new chat messages ---------- */
    private static int get_chat_count(Context context, String id) {

        List<Pair<String, String>> params = new ArrayList<>();
        params.add(new Pair<>("id", id));

        // Called from the service's worker thread. It sends "get_chatnew" with the user id.
        JSONObject json = ServerRequest.getJSON(context, "get_chatnew", params);

        params.clear();

        try {
            if (json != null) {
                // Only res 0 returns the "chatnew" value. Any other res, a null reply or a missing
                // key falls through to 0.
                switch (json.getInt("res")) {
                    case 0:
                        return json.getInt("chatnew");
                }
            }
        } catch (JSONException ignore) {
        }

        return 0;
    }

    /* -------------- Check if app is in the foreground (visible) --------*/
    private boolean isAppInForeground() {
        // True only when a running process named like this package has IMPORTANCE_FOREGROUND. A
        // null process list gives false.
        boolean inForeground = false;
        ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        if (appProcesses != null) {
            final String packageName = this.getPackageName();
            for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
                if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND &&
                        appProcess.processName.equals(packageName)) {
                    inForeground = true;
                    break;
                }
            }
        }
        return inForeground;
    }
}
