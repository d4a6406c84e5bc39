/*
 * Decides what to do with a push message based on its display_type and optional displayTime
 * extras. A valid type is shown right away through the notification, dialog and app-launch paths
 * selected by its bits. If displayTime lies in the future, the message is handed to the GCM task
 * scheduler with that time instead. A missing, unparsable or too-large type is reported as
 * unhandled so the dispatcher can try its fallbacks.
 */
package common.awssnspush.display;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import common.awssnspush.gcm.GcmTaskScheduler;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class PushRouter {
	/**
	 * Times are read in the device's default time zone.
	 */
	private DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ENGLISH);
	private Context context;
	private NotificationDisplay notificationDisplay;
	private DialogPusher dialogDisplay;
	private GcmTaskScheduler scheduler;

	public PushRouter(Context context, GcmTaskScheduler scheduler) {
		this.context = context;
		this.scheduler = scheduler;
		notificationDisplay = new NotificationDisplay(context);
		dialogDisplay = new DialogPusher(context);
	}

	public boolean route(String from, Bundle extras) {
		boolean handled = true;
		int displayType = getDisplayType(extras);
		// Only -1 (missing or unparsable) and values of 16 or more are rejected, and 0 is accepted
		// but shows nothing. Example: 3 gives a notification plus a dialog, and 5 gives a
		// notification plus an app launch.
		if (displayType == -1 || displayType >= 16) {
			handled = false;
		} else {
			long displayTime = getDisplayTime(extras);
			// A missing or unparsable time (-1), or one already past, shows the message now.
			if (displayTime != -1 && System.currentTimeMillis() < displayTime) {
				scheduler.scheduleTask(from, extras, displayTime);
			} else {
				// display type is a bit mask: 1 = notification, 2 = dialog, 4 = launch app
				if ((displayType & 1) > 0) {
					notificationDisplay.showNotification(extras);
				}
				if ((displayType & 2) > 0) {
					dialogDisplay.showDialog(extras);
				}
				if ((displayType & 4) > 0) {
					launchApp(extras);
				}
			}
		}
		return handled;
	}

	private void launchApp(Bundle extras) {
		// Does nothing if the package has no launch intent.
		Intent launchAppIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		if (launchAppIntent != null) {
			context.startActivity(launchAppIntent);
		}
	}

	private int getDisplayType(Bundle extras) {
		int value = -1;
		String param = extras.getString("display_type");
		if (param != null) {
			try {
				value = Integer.parseInt(param);
			} catch (RuntimeException e) {
			}
		}
		return value;
	}

	/**
	 * Returns epoch milliseconds, or -1 when the key is absent or its text does not parse.
	 */
	private long getDisplayTime(Bundle data) {
		long value = -1;
		if (data.containsKey("displayTime")) {
			String param = data.getString("displayTime");
			try {
				value = dateFormat.parse(param).getTime();
			} catch (ParseException e) {
			}
		}
		return value;
	}
}
