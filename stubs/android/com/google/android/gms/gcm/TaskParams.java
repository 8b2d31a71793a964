/*
 * Stand-in for TaskParams of Google Play services' GCM client (play-services-gcm): the extras a
 * scheduled task carries into GcmTaskService.onRunTask.
 */
package com.google.android.gms.gcm;

import android.os.Bundle;

public class TaskParams {

    private final Bundle extras;

    public TaskParams(Bundle extras) {
        this.extras = extras;
    }

    public Bundle getExtras() {
        return extras;
    }
}
