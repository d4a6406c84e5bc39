package com.ads.flurry;

import android.app.Activity;

/**
 * A null implementation of AdController; an idle ad.
 */
public class NullAd implements AdController {

	/**
	 * @see com.ads.flurry.AdController#load(android.app.Activity, com.ads.flurry.AdController.AdLoadListener)
	 */
	@Override
	public boolean load(Activity hostActivity, AdLoadListener listener) {
		// Returning false tells callers that loading did not start, so no listener callback will
		// ever arrive.
		return false;
	}

	/**
	 * @see com.ads.flurry.AdController#isReady()
	 */
	@Override
	public boolean isReady() {
		return false;
	}

	/**
	 * @see com.ads.flurry.AdController#show(android.app.Activity, com.ads.flurry.AdController.AdShowListener)
	 */
	@Override
	public boolean show(Activity hostActivity, AdShowListener listener) {
		return false;
	}

	/**
	 * @see com.ads.flurry.AdController#destroy()
	 */
	@Override
	public void destroy() {
		
	}
}
