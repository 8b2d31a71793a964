/*
 * Stand-in for GcmNetworkManager of Google Play services' GCM client (play-services-gcm), used by
 * android-priority-jobqueue's GcmScheduler. Running tasks when the network allows is a device
 * service: here scheduling only keeps the task, and cancelling drops a service's tasks.
 */
package com.google.android.gms.gcm;

import android.content.Context;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class GcmNetworkManager {

    private static GcmNetworkManager instance;

    private final List<Task> tasks = new ArrayList<>();

    private GcmNetworkManager() {
    }

    public static synchronized GcmNetworkManager getInstance(Context context) {
        if (instance == null) instance = new GcmNetworkManager();
        return instance;
    }

    public synchronized void schedule(Task task) {
        tasks.add(task);
    }

    public synchronized void cancelAllTasks(Class<? extends GcmTaskService> service) {
        Iterator<Task> it = tasks.iterator();
        while (it.hasNext()) {
            if (it.next().service == service) it.remove();
        }
    }
}
