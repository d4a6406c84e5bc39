/*
 * Builds a GcmTaskScheduler whose sender ID comes from the push__sender_id string resource of the
 * given context.
 */
package common.awssnspush.gcm;

import android.content.Context;

import common.awssnspush.AppResources;

public class GcmTaskSchedulerFactory {
    public static GcmTaskScheduler create(Context context) {
        return new GcmTaskScheduler(context, context.getString(AppResources.StringIds.push__sender_id));
    }
}
