/*
 * Runs scheduled GCM network tasks and hands each task's extras to a PushDispatcher, split into a
 * sender argument and a payload bundle. The dispatcher is built in onCreate from the application
 * context and the registry's shared handlers, and is cleared in onDestroy.
 */
package common.awssnspush.service;

import android.os.Bundle;

import com.google.android.gms.gcm.GcmNetworkManager;
import com.google.android.gms.gcm.GcmTaskService;
import com.google.android.gms.gcm.TaskParams;

import common.awssnspush.display.PushDispatcher;
import common.awssnspush.display.PushListenerRegistry;
import common.awssnspush.display.PushLog;
import common.awssnspush.gcm.GcmTaskScheduler;

/**
 * This class receives Data messages after scheduling using {@link GcmNetworkManager}.
 *
 * @see GcmTaskScheduler
 * @see GcmNetworkManager
 */
public class GcmMessageTaskService extends GcmTaskService {
    private PushDispatcher messageHandler;

    @Override
    public void onCreate() {
        super.onCreate();
        messageHandler = new PushDispatcher(getApplicationContext(),
                PushListenerRegistry.getInstance().messageHandlers);
    }

    @Override
    public void onDestroy() {
        messageHandler = null; // help GC
        super.onDestroy();
    }

    @Override
    public int onRunTask(final TaskParams params) {
        Bundle extras = params.getExtras();
        // Logs the running thread and the raw extras before dispatch, which shows which thread the
        // task runs on.
        PushLog.log("thread=%s", Thread.currentThread());
        PushLog.log("extras=%s", extras);
        messageHandler.dispatch(
                GcmTaskScheduler.getFrom(extras),
                GcmTaskScheduler.asBundle(extras));
        // Reports success whenever dispatch returns, so GcmNetworkManager never receives a
        // reschedule or failure result from this task; an exception from dispatch propagates
        // instead.
        return GcmNetworkManager.RESULT_SUCCESS;
    }
}
