/*
 * Drives MoPub interstitials through AdController using two slots: loadingAd holds the
 * interstitial being fetched and readyAd the one that finished. Each load creates a fresh
 * interstitial with its own InterstitialListener. On success that listener promotes the
 * interstitial to readyAd and becomes readyListener, which show reuses to route shown and
 * dismissed events. Dismissing a shown ad clears readyAd, so isReady is false until another load
 * succeeds.
 */
package com.ads.mopub;

import android.app.Activity;

import com.ads.flurry.AdController;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;

public class MoPubInterstitialAd implements AdController {
	private MoPubInterstitial readyAd;
	private MoPubInterstitial loadingAd;
	private String adUnitId;
	/**
	 * The InterstitialListener belonging to readyAd; it is set together with readyAd in
	 * onInterstitialLoaded.
	 */
	private InterstitialListener readyListener;

	private MoPubInterstitialAd() {
	}

	MoPubInterstitialAd(String adUnitId) {
		this.adUnitId = adUnitId;
	}

	/**
	 * @see com.ads.flurry.AdController#load(android.app.Activity, com.ads.flurry.AdController.AdLoadListener)
	 */
	@Override
	public boolean load(Activity hostActivity, AdLoadListener listener) {
		InterstitialListener loadListener = new InterstitialListener(listener);
		MoPubInterstitial ad = new MoPubInterstitial(hostActivity, adUnitId);
		ad.setInterstitialAdListener(loadListener);
		loadingAd = ad;
		ad.load();
		// Always true; the outcome arrives later through the listener's loaded or failed callback.
		return true;
	}

	public void releaseLoading() {
		if (loadingAd != null) {
			loadingAd.destroy();
			loadingAd = null;
		}
	}

	/**
	 * @see com.ads.flurry.AdController#isReady()
	 */
	@Override
	public boolean isReady() {
		return readyAd != null;
	}

	/**
	 * @see com.ads.flurry.AdController#show(android.app.Activity, com.ads.flurry.AdController.AdShowListener)
	 */
	@Override
	public boolean show(Activity hostActivity, AdShowListener listener) {
		if (!isReady())
			return false;
		// Show events are delivered through the listener made by the ready interstitial's load.
		readyListener.setShowListener(listener);
		// Returns the interstitial's own result from show.
		return readyAd.show();
	}

	/**
	 * @see com.ads.flurry.AdController#destroy()
	 */
	@Override
	public void destroy() {
		releaseLoading();
		if (readyAd != null) {
			readyAd.destroy();
			readyAd = null;
		}
	}

	private class InterstitialListener implements MoPubInterstitial.InterstitialAdListener {
		private AdLoadListener loadListener;
		private AdShowListener showListener;

		public InterstitialListener(AdLoadListener loadListener) {
			this.loadListener = loadListener;
		}

		void setShowListener(AdShowListener showListener) {
			this.showListener = showListener;
		}

		@Override
		public void onInterstitialClicked(MoPubInterstitial inter) {
		}

		@Override
		public void onInterstitialDismissed(MoPubInterstitial inter) {
			if (showListener != null) {
				showListener.onDismissed(MoPubInterstitialAd.this);
			}
			showListener = null;
			// A dismissed interstitial is used up: it is no longer ready and is released.
			if (readyAd == inter) {
				readyAd = null;
			}
			inter.destroy();
		}

		@Override
		public void onInterstitialFailed(MoPubInterstitial inter, MoPubErrorCode errorCode) {
			// Only the interstitial still in the loading slot is cleared, so a late failure from a
			// replaced load leaves the newer one alone.
			if (loadingAd == inter) {
				loadingAd = null;
			}
			if (loadListener != null) {
				loadListener.onLoadFailed(MoPubInterstitialAd.this);
			}
			loadListener = null;
		}

		@Override
		public void onInterstitialLoaded(MoPubInterstitial inter) {
			// A load that finishes after another load replaced it is not promoted, but its load
			// listener is still told it loaded.
			if (loadingAd == inter) {
				loadingAd = null;
				readyAd = inter;
				readyListener = this;
			}
			if (loadListener != null) {
				loadListener.onLoaded(MoPubInterstitialAd.this);
			}
			loadListener = null;
		}

		@Override
		public void onInterstitialShown(MoPubInterstitial inter) {
			if (showListener != null) {
				// The show listener stays set here, because onInterstitialDismissed still has to
				// use it.
				showListener.onShown(MoPubInterstitialAd.this);
			}
		}

	}
}
