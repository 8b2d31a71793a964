/*
 * Stand-in for OneoffTask of Google Play services' GCM client (play-services-gcm): a task that is
 * to run once within an execution window, built as android-priority-jobqueue's GcmScheduler does.
 */
package com.google.android.gms.gcm;

import android.os.Bundle;

/**
 * Build checks nothing here, whereas the Play services builder throws IllegalArgumentException
 * when the service or tag is missing or no execution window was set.
 */
public class OneoffTask extends Task {

    final long windowStartSeconds;
    final long windowEndSeconds;

    private OneoffTask(Builder builder) {
        super(builder.tag, builder.service, builder.requiredNetwork, builder.persisted, builder.extras);
        windowStartSeconds = builder.windowStartSeconds;
        windowEndSeconds = builder.windowEndSeconds;
    }

    public static class Builder {
        private String tag;
        private Class<? extends GcmTaskService> service;
        private long windowStartSeconds;
        private long windowEndSeconds;
        private int requiredNetwork;
        private boolean persisted;
        private Bundle extras;

        public Builder setTag(String tag) {
            this.tag = tag;
            return this;
        }

        public Builder setService(Class<? extends GcmTaskService> service) {
            this.service = service;
            return this;
        }

        public Builder setExecutionWindow(long windowStartSeconds, long windowEndSeconds) {
            this.windowStartSeconds = windowStartSeconds;
            this.windowEndSeconds = windowEndSeconds;
            return this;
        }

        public Builder setRequiredNetwork(int requiredNetwork) {
            this.requiredNetwork = requiredNetwork;
            return this;
        }

        public Builder setPersisted(boolean persisted) {
            this.persisted = persisted;
            return this;
        }

        public Builder setExtras(Bundle extras) {
            this.extras = extras;
            return this;
        }

        public OneoffTask build() {
            return new OneoffTask(this);
        }
    }
}
