/*
 * Stand-in for GcmTaskService of Google Play services' GCM client (play-services-gcm), which no
 * registry here serves. It is the base of android-priority-jobqueue's GcmJobSchedulerService.
 * Scheduled tasks are a device service, so nothing starts this service by itself here.
 */
package com.google.android.gms.gcm;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public abstract class GcmTaskService extends Service {

    public abstract int onRunTask(TaskParams params);

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
