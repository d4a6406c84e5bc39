/*
 * Starts GCM registration only when Google Play services is usable. checkPlayServices queries
 * availability. On a user-recoverable error it shows the library's error dialog; on any other
 * error it finishes the calling activity. In both error cases registration is skipped. On success,
 * GcmRegistrationIntentService is started with its refresh intent.
 */
package common.awssnspush;

import android.app.Activity;
import android.app.Dialog;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import common.awssnspush.service.GcmRegistrationIntentService;

public class PlayServicesChecker {
    public static void startRegistration(Activity activity) {
        if (!checkPlayServices(activity))
            return;

        activity.startService(GcmRegistrationIntentService.createRefreshIntent(activity));
    }

    private static boolean checkPlayServices(Activity activity) {
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(activity);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                // Passes 9000 as the request code that the activity later sees when the dialog's
                // resolution returns a result.
                Dialog dialog = GooglePlayServicesUtil.getErrorDialog(resultCode, activity,
                        9000);
                dialog.show();
            } else {
                // Closes the whole calling activity, not just the registration attempt.
                activity.finish();
            }
            return false;
        }
        return true;
    }

}
