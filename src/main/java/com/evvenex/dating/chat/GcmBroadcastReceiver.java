package com.evvenex.dating.chat;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

/**
 * Hands GCM's RECEIVE broadcast to GcmIntentService while keeping the device awake. The service
 * checks the action and releases the wake lock with completeWakefulIntent.
 */
public class GcmBroadcastReceiver extends WakefulBroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // Reuses the incoming intent, with its action and extras, and points it at the service.
        ComponentName comp = new ComponentName(context.getPackageName(), GcmIntentService.class.getName());
        startWakefulService(context, (intent.setComponent(comp)));
    }
}
