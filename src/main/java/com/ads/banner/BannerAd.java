package com.ads.banner;

import android.view.View;

/**
 * A banner ad that loads itself and then gives its view.
 */
public interface BannerAd {

	/**
	 * Whether a load has succeeded.
	 */
	boolean isLoaded();

	/**
	 * The banner's view, or null before it has loaded.
	 */
	View getView();

	/**
	 * Loads an ad remotely; the listener hears the result.
	 */
	void load();

	/**
	 * Releases the banner.
	 */
	void destroy();

	/**
	 * Receives the outcome of load(); see LoadListener.
	 */
	void setListener(LoadListener listener);

	/**
	 * Loading callbacks.
	 */
	interface LoadListener {
		/**
		 * After this, isLoaded() is true and getView() is non-null.
		 */
		public void onLoaded(BannerAd ad);

		public void onLoadFailed(BannerAd ad);
	}
}
