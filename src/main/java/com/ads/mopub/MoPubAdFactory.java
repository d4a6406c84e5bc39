/*
 * Supplies a MoPubInterstitialAd for the configured ad unit, or null when the unit id is empty or
 * the MoPub classes cannot be loaded.
 */
package com.ads.mopub;

import android.text.TextUtils;

import com.ads.flurry.AdController;
import com.ads.flurry.AdFactory;

public class MoPubAdFactory implements AdFactory {
	private String adUnitId;

	private MoPubAdFactory() {
	}

	public MoPubAdFactory(String adUnitId) {
		this.adUnitId = adUnitId;
	}

	/**
	 * @see com.ads.flurry.AdFactory#create()
	 */
	@Override
	public AdController create() {
		if (!TextUtils.isEmpty(adUnitId) && MoPubAvailability.isAvailable()) {
			return new MoPubInterstitialAd(adUnitId);
		} else {
			return null;
		}
	}
}
