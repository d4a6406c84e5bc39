// Stand-in for Google Play services' com.google.android.gms.gcm.GcmTaskService (not served by Maven
// Central). GcmNetworkManager starts the service with a task's extras when the task is due.
package com.google.android.gms.gcm;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public abstract class GcmTaskService extends Service {

    public abstract int onRunTask(TaskParams params);

    /**
     * Runs the task that started the service on the starting thread, then stops this start.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            // The result is ignored; Play services reschedules on RESULT_RESCHEDULE.
            onRunTask(new TaskParams(intent.getBundleExtra(GcmNetworkManager.EXTRA_EXTRAS)));
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
