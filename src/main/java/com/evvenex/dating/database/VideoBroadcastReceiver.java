package com.evvenex.dating.database;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

/**
 * Hands the received intent to IntentService_Video while keeping the device awake.
 */
public class VideoBroadcastReceiver extends WakefulBroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // Reuses the incoming intent, with its extras, and points it at the service.
        ComponentName comp = new ComponentName(context.getPackageName(), IntentService_Video.class.getName());
        // Start the service, keeping the device awake while it is launching.
        startWakefulService(context, (intent.setComponent(comp)));
    }
}
