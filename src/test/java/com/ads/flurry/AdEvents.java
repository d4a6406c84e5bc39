/*
 * Implements AdController's load and show listeners and BannerAd's load listener, appending one
 * word per callback to its own StringBuilder. Banner and interstitial load callbacks write the
 * same words, so one instance serves either kind of ad. Tests compare toString against strings
 * such as "loaded" or "shown dismissed".
 */
package com.ads.flurry;

import com.ads.banner.BannerAd;

/**
 * Writes each ad callback it hears into a log, read back as e.g. "loaded shown dismissed".
 */
public class AdEvents implements AdController.AdLoadListener, AdController.AdShowListener,
		BannerAd.LoadListener {
	private final StringBuilder log = new StringBuilder();

	@Override
	public void onLoaded(AdController ad) {
		log.append("loaded ");
	}

	@Override
	public void onLoadFailed(AdController ad) {
		log.append("failed ");
	}

	@Override
	public void onShown(AdController ad) {
		log.append("shown ");
	}

	@Override
	public void onDismissed(AdController ad) {
		log.append("dismissed ");
	}

	@Override
	public void onLeftApplication(AdController ad) {
		log.append("left ");
	}

	@Override
	public void onLoaded(BannerAd ad) {
		log.append("loaded ");
	}

	@Override
	public void onLoadFailed(BannerAd ad) {
		log.append("failed ");
	}

	@Override
	public String toString() {
		// Every word is appended with a trailing space, which trim removes; a log with no
		// callbacks reads as "".
		return log.toString().trim();
	}
}
