/*
 * Plays the notification sound once: the ringtone chosen in settings, else the system default
 * notification URI; if neither resolves, nothing plays.
 */
package com.evvenex.dating.help;

import android.content.Context;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;

public class PlaySound {
    public static void play_sound(Context context) {
        Uri notification = RingtoneManager.getActualDefaultRingtoneUri(context, RingtoneManager.TYPE_NOTIFICATION);
        if (notification == null)
            notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        if (notification != null) {
            Ringtone r = RingtoneManager.getRingtone(context, notification);
            r.play();
        }
    }
}
