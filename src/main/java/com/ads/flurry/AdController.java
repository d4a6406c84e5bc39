package com.ads.flurry;

import android.app.Activity;

/**
 * General interstitial Ad controller.
 */
public interface AdController {

	/**
	 * Loads an ad remotely.
	 * 
	 * @param hostActivity
	 *            The activity.
	 * @return True if loading has successfully started.
	 */
	boolean load(Activity hostActivity, AdLoadListener listener);

	/**
	 * Whether an ad is ready to be shown.
	 */
	boolean isReady();

	/**
	 * Displays an ad.
	 * 
	 * @param hostActivity
	 *            The activity.
	 * @return Whether an ad was shown.
	 */
	boolean show(Activity hostActivity, AdShowListener listener);

	/**
	 * Destroys an ad locally.
	 */
	void destroy();

	/**
	 * Loading callbacks.
	 */
	interface AdLoadListener {
		/**
		 * Called when advertisement is successfully received and is ready to be
		 * shown.
		 */
		public void onLoaded(AdController ad);

		/**
		 * Called when an error occurred.
		 */
		public void onLoadFailed(AdController ad);
	}

	/**
	 * Showing callbacks.
	 */
	interface AdShowListener {
		/**
		 * Called when an ad is opened or shown.
		 */
		public void onShown(AdController ad);

		/**
		 * Called when an ad is closed or dismissed.
		 */
		public void onDismissed(AdController ad);

		/**
		 * Called when an ad leaves the application.
		 */
		public void onLeftApplication(AdController ad);
	}
}
