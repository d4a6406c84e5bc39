// Stand-in for Google Play services' com.google.android.gms.gcm.OneoffTask (not served by Maven
// Central): a task that GcmNetworkManager runs once within its execution window.
package com.google.android.gms.gcm;

import android.os.Bundle;

public class OneoffTask {
    public static final int NETWORK_STATE_ANY = 2;

    final Class<? extends GcmTaskService> service;
    final String tag;
    final long windowStartSecs;
    final long windowEndSecs;
    final Bundle extras;

    private OneoffTask(Builder builder) {
        service = builder.service;
        tag = builder.tag;
        windowStartSecs = builder.windowStartSecs;
        windowEndSecs = builder.windowEndSecs;
        extras = builder.extras;
    }

    public static class Builder {
        private Class<? extends GcmTaskService> service;
        private String tag;
        private long windowStartSecs;
        private long windowEndSecs;
        private Bundle extras = new Bundle();

        public Builder setService(Class<? extends GcmTaskService> service) {
            this.service = service;
            return this;
        }

        public Builder setTag(String tag) {
            this.tag = tag;
            return this;
        }

        /**
         * The task runs between windowStartSecs and windowEndSecs seconds from now.
         */
        public Builder setExecutionWindow(long windowStartSecs, long windowEndSecs) {
            this.windowStartSecs = windowStartSecs;
            this.windowEndSecs = windowEndSecs;
            return this;
        }

        /**
         * The stand-in runs tasks on any network.
         */
        public Builder setRequiredNetwork(int requiredNetworkState) {
            return this;
        }

        /**
         * The stand-in runs tasks whether or not the device charges.
         */
        public Builder setRequiresCharging(boolean requiresCharging) {
            return this;
        }

        /**
         * The stand-in keeps tasks in AlarmManager, which holds them until the device restarts.
         */
        public Builder setPersisted(boolean persisted) {
            return this;
        }

        public Builder setExtras(Bundle extras) {
            this.extras = extras;
            return this;
        }

        public OneoffTask build() {
            // Nothing is checked here, while Play services' build() refuses a task without a
            // service or tag.
            return new OneoffTask(this);
        }
    }
}
