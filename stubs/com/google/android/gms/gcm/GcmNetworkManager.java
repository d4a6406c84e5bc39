// Stand-in for Google Play services' com.google.android.gms.gcm.GcmNetworkManager (not served by
// Maven Central). It schedules a OneoffTask as an AlarmManager alarm over the task's execution
// window; the alarm starts the task's GcmTaskService, which runs the task.
package com.google.android.gms.gcm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class GcmNetworkManager {
    public static final int RESULT_SUCCESS = 0;

    static final String ACTION_TASK_READY = "com.google.android.gms.gcm.ACTION_TASK_READY";
    static final String EXTRA_EXTRAS = "extras";

    private final Context context;

    private GcmNetworkManager(Context context) {
        this.context = context;
    }

    public static GcmNetworkManager getInstance(Context context) {
        return new GcmNetworkManager(context.getApplicationContext());
    }

    /**
     * A task replaces the scheduled one of the same service and tag (the tag is the intent's
     * data, which tells alarms apart).
     */
    public void schedule(OneoffTask task) {
        Intent intent = new Intent(ACTION_TASK_READY)
                .setClass(context, task.service)
                .setData(Uri.fromParts("task", task.tag, null))
                .putExtra(EXTRA_EXTRAS, task.extras);
        PendingIntent operation = PendingIntent.getService(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Fires by time alone; the task's network and charging needs are never checked.
        alarmManager.setWindow(AlarmManager.RTC_WAKEUP,
                System.currentTimeMillis() + task.windowStartSecs * 1000,
                (task.windowEndSecs - task.windowStartSecs) * 1000, operation);
    }
}
