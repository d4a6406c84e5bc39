// Stand-in for Google Play services' com.google.android.gms.gcm.GcmListenerService (not served by
// Maven Central). A delivered GCM message is an intent that starts the service: its "from" extra
// names the sender and the other extras are the message's data.
package com.google.android.gms.gcm;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

public abstract class GcmListenerService extends Service {

    /**
     * Hands the delivered message to {@link #onMessageReceived(String, Bundle)} on the thread that
     * starts the service, then stops this start.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Bundle data = new Bundle();
        if (intent != null && intent.getExtras() != null) {
            data.putAll(intent.getExtras());
        }
        String from = data.getString("from");
        data.remove("from");
        // Runs on the main thread, while Play services calls onMessageReceived on a background
        // thread.
        onMessageReceived(from, data);
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    /**
     * Called for each delivered message; does nothing unless overridden.
     */
    public void onMessageReceived(String from, Bundle data) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
