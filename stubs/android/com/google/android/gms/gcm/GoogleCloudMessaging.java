/*
 * Stand-in for GoogleCloudMessaging of Google Play services' GCM client (play-services-gcm),
 * which no registry here serves. Push delivery is a device service: this stand-in only hands out
 * a registration id that stays the same for this install (a random token kept in the app's
 * SharedPreferences, joined to the sender id), so that the replacement server can address its
 * pushes to it, and tells the message type of a received intent.
 */
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.io.IOException;
import java.util.UUID;

public class GoogleCloudMessaging {

    public static final String MESSAGE_TYPE_SEND_ERROR = "send_error";
    public static final String MESSAGE_TYPE_DELETED = "deleted_messages";
    public static final String MESSAGE_TYPE_MESSAGE = "gcm";

    private static final String PREFS_NAME = "gcm_stand_in";
    private static final String KEY_TOKEN = "token";

    private final Context context;

    private GoogleCloudMessaging(Context context) {
        this.context = context.getApplicationContext();
    }

    public static GoogleCloudMessaging getInstance(Context context) {
        return new GoogleCloudMessaging(context);
    }

    /**
     * Returns "senderId:token" for the given sender ids, the token being created once per install.
     * An empty or missing sender id fails, as an unknown sender would.
     */
    public synchronized String register(String... senderIds) throws IOException {
        if (senderIds == null || senderIds.length == 0) throw new IOException("INVALID_SENDER");
        StringBuilder senders = new StringBuilder();
        for (String sender : senderIds) {
            if (sender == null || sender.isEmpty()) throw new IOException("INVALID_SENDER");
            if (senders.length() > 0) senders.append(',');
            senders.append(sender);
        }

        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String token = prefs.getString(KEY_TOKEN, null);
        if (token == null) {
            token = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString(KEY_TOKEN, token).commit();
        }
        return senders + ":" + token;
    }

    /**
     * The "message_type" extra of a received intent; a plain message has none and reads as "gcm".
     */
    public String getMessageType(Intent intent) {
        String type = intent.getStringExtra("message_type");
        return type != null ? type : MESSAGE_TYPE_MESSAGE;
    }
}
