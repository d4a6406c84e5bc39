package common.awssnspush.gcm;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.gcm.GcmNetworkManager;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.gcm.OneoffTask;
import com.google.android.gms.iid.InstanceID;

import common.awssnspush.service.GcmMessageTaskService;

import java.io.IOException;
import java.util.Locale;
import java.util.UUID;

public class GcmTaskScheduler {
    private Context context;
    private String  senderId;

    public GcmTaskScheduler(Context context, String senderId) {
        this.context = context;
        this.senderId = senderId;

    }

    public String getToken() throws IOException {
        InstanceID instanceID = InstanceID.getInstance(context);
        String deviceToken = instanceID.getToken(getSenderId(), GoogleCloudMessaging.INSTANCE_ID_SCOPE,
                null);
        return deviceToken;
    }

    public String getSenderId() {
        return senderId;
    }

    /**
     * Takes displayTime as an epoch time in milliseconds and turns it into a delay in seconds,
     * never negative. For example, 30000 ms ahead gives a delay of 30 and a window of 30 to 40
     * seconds.
     */
    public void scheduleTask(String from, Bundle data, long displayTime) {
        long delay = Math.max(0, (displayTime - System.currentTimeMillis()) / 1000);
        long window = 10;

        GcmNetworkManager gcmNetworkManager = GcmNetworkManager.getInstance(context);
        OneoffTask task = new OneoffTask.Builder().setService(GcmMessageTaskService.class)
                .setTag(buildTag(from, data, displayTime))
                .setExecutionWindow(delay, delay + window)
                .setRequiredNetwork(OneoffTask.NETWORK_STATE_ANY)
                .setRequiresCharging(false)
                .setPersisted(true)
                .setExtras(buildExtras(from, data))
                .build();
        gcmNetworkManager.schedule(task);
    }

    private String buildTag(String from, Bundle data, long displayTime) {
        // Messages for the same minute each get their own task: the scheduler keeps one per tag.
        return String
                .format(Locale.ENGLISH, "oneoff|%s|%s", displayTime, UUID.randomUUID());
    }

    /**
     * Copies the data and adds the sender under "push__from", which getFrom reads back.
     */
    private Bundle buildExtras(String from, Bundle data) {
        Bundle bundle = new Bundle(data);
        bundle.putString("push__from", from);
        return bundle;
    }

    public static String getFrom(Bundle bundle) {
        return bundle.getString("push__from");
    }

    public static Bundle asBundle(Bundle taskExtras) {
        return taskExtras;
    }

}
