/*
 * Receives pushed messages through the GCM listener service and hands each one, with its sender,
 * to a PushDispatcher that is built in onCreate and cleared in onDestroy.
 */
package common.awssnspush.service;

import android.os.Bundle;

import com.google.android.gms.gcm.GcmListenerService;

import common.awssnspush.display.PushDispatcher;
import common.awssnspush.display.PushListenerRegistry;

/**
 * This class receives Notification Message and Data Message.
 */
public class GcmMessageListenerService extends GcmListenerService {
    private PushDispatcher messageHandler;

    @Override
    public void onCreate() {
        super.onCreate();
        // Built once per service instance from the application context and the registry's shared
        // handler list, so every message this instance receives goes through that same dispatcher.
        messageHandler = new PushDispatcher(getApplicationContext(),
                PushListenerRegistry.getInstance().messageHandlers);
    }

    @Override
    public void onDestroy() {
        messageHandler = null; // help GC
        super.onDestroy();
    }

    @Override
    public void onMessageReceived(String from, Bundle data) {
        // Behave same as superclass.
        super.onMessageReceived(from, data);
        // Runs after the superclass call and passes the sender and payload bundle on as received.
        messageHandler.dispatch(from, data);
    }
}
