// Stand-in for Google Play services' com.google.android.gms.gcm.TaskParams (not served by Maven
// Central): the extras of a task that GcmTaskService runs.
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
