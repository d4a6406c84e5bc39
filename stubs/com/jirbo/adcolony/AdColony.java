// Stand-in for the AdColony SDK's entry point AdColony (not served by Maven Central): keeps the
// activity it would play its ads over while resumed, and lets go of it on pause.
package com.jirbo.adcolony;

import android.app.Activity;

public final class AdColony {
	private static Activity activity;

	private AdColony() {
	}

	public static void resume(Activity resumed) {
		activity = resumed;
	}

	public static void pause() {
		activity = null;
	}

	/**
	 * The activity given by the last resume, or null while paused.
	 */
	public static Activity currentActivity() {
		return activity;
	}
}
