/*
 * Builds FlurryAd instances that all share one registered session; create returns null when the ad
 * space was empty or FeatureExecutor was not initialized at construction.
 */
package com.ads.flurry;

import android.text.TextUtils;

import com.ads.services.flurry.FeatureExecutor;

public class FlurryAdFactory implements AdFactory {
	private FlurryAd.FlurryAdSession session;

	public FlurryAdFactory(String adSpace) {
		if (!TextUtils.isEmpty(adSpace)) {
			if (FeatureExecutor.getInstance().isInitialized()) {
				session = new FlurryAd.FlurryAdSession(adSpace);
				session.register();
			}
		}
	}

	private FlurryAdFactory() {
	}

	/**
	 * @see com.ads.flurry.AdFactory#create()
	 */
	@Override
	public AdController create() {
		return session == null ? null : new FlurryAd(session);
	}
}
