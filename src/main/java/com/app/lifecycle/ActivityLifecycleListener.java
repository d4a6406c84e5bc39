/*
 * Declares an activity's lifecycle callbacks plus configuration changes and state saving; each one
 * passes the activity concerned, so one listener can follow several activities.
 */
package com.app.lifecycle;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;

/**
 * Receives the lifecycle events of the app's activities.
 */
public interface ActivityLifecycleListener {

	void onActivityCreated(Activity activity, Bundle savedInstanceState);

	void onActivityStarted(Activity activity);

	void onActivityResumed(Activity activity);

	void onActivityPaused(Activity activity);

	void onActivityStopped(Activity activity);

	void onActivityDestroyed(Activity activity);

	void onConfigurationChanged(Activity activity, Configuration newConfig);

	/**
	 * Gets the bundle that the activity is saving its state into.
	 */
	void onSaveInstanceState(Activity activity, Bundle outState);
}
