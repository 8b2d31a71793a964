/*
 * Stand-in for Task of Google Play services' GCM client (play-services-gcm): what a task handed to
 * GcmNetworkManager.schedule holds.
 */
package com.google.android.gms.gcm;

import android.os.Bundle;

public abstract class Task {

    final String tag;
    final Class<? extends GcmTaskService> service;
    final int requiredNetwork;
    final boolean persisted;
    final Bundle extras;

    Task(String tag, Class<? extends GcmTaskService> service, int requiredNetwork, boolean persisted, Bundle extras) {
        this.tag = tag;
        this.service = service;
        this.requiredNetwork = requiredNetwork;
        this.persisted = persisted;
        this.extras = extras;
    }
}
