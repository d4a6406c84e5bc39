/*
 * Wraps a single MoPubView as a BannerAd and registers itself as the view's banner listener.
 * getView hides the view until a load succeeds. The listener hears only the first load result and
 * is then dropped.
 */
package com.ads.mopub;

import android.content.Context;
import android.view.View;

import com.ads.banner.BannerAd;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubView;

public class MoPubBannerView implements BannerAd, MoPubView.BannerAdListener {
	private MoPubView banner;
	private BannerAd.LoadListener listener;
	private boolean loaded;

	public MoPubBannerView(Context context, String adUnitId) {
		banner = new MoPubView(context);
		banner.setAdUnitId(adUnitId);
		banner.setBannerAdListener(this);
	}

	/**
	 * @see com.ads.banner.BannerAd#isLoaded()
	 */
	@Override
	public boolean isLoaded() {
		return loaded;
	}

	/**
	 * @see com.ads.banner.BannerAd#getView()
	 */
	@Override
	public View getView() {
		// Null before the first successful load, so callers cannot place an empty banner.
		return loaded ? banner : null;
	}

	/**
	 * @see com.ads.banner.BannerAd#load()
	 */
	@Override
	public void load() {
		// The result arrives through onBannerLoaded or onBannerFailed; set the listener before
		// calling this to hear it.
		banner.loadAd();
	}

	/**
	 * @see com.ads.banner.BannerAd#destroy()
	 */
	@Override
	public void destroy() {
		if (banner != null) {
			banner.destroy();
		}
	}

	/**
	 * @see com.ads.banner.BannerAd#setListener(com.ads.banner.BannerAd.LoadListener)
	 */
	@Override
	public void setListener(BannerAd.LoadListener listener) {
		this.listener = listener;
	}

	/**
	 * @see com.mopub.mobileads.MoPubView.BannerAdListener#onBannerClicked(com.mopub.mobileads.MoPubView)
	 */
	@Override
	public void onBannerClicked(MoPubView view) {
	}

	/**
	 * @see com.mopub.mobileads.MoPubView.BannerAdListener#onBannerCollapsed(com.mopub.mobileads.MoPubView)
	 */
	@Override
	public void onBannerCollapsed(MoPubView view) {
	}

	/**
	 * @see com.mopub.mobileads.MoPubView.BannerAdListener#onBannerExpanded(com.mopub.mobileads.MoPubView)
	 */
	@Override
	public void onBannerExpanded(MoPubView view) {
	}

	/**
	 * @see com.mopub.mobileads.MoPubView.BannerAdListener#onBannerFailed(com.mopub.mobileads.MoPubView,
	 *      com.mopub.mobileads.MoPubErrorCode)
	 */
	@Override
	public void onBannerFailed(MoPubView view, MoPubErrorCode code) {
		if (listener != null) {
			listener.onLoadFailed(this);
			// Cleared so a later result is not reported; loaded is left as it was, so a banner
			// that loaded earlier stays visible.
			listener = null;
		}
	}

	/**
	 * @see com.mopub.mobileads.MoPubView.BannerAdListener#onBannerLoaded(com.mopub.mobileads.MoPubView)
	 */
	@Override
	public void onBannerLoaded(MoPubView view) {
		// Set before notifying, so the listener sees isLoaded true and a non-null getView.
		loaded = true;
		if (listener != null) {
			listener.onLoaded(this);
			listener = null;
		}
	}
}
