/*
 * Adapts Flurry fullscreen ads to AdController, and only works while FeatureExecutor reports the
 * feature enabled. Each FlurryAd wraps a FlurryAdSession for one ad space. The session's single
 * listener, registered with FeatureExecutor, forwards Flurry's callbacks for that space to
 * whichever FlurryAd last called load. The notify methods then pass those callbacks to the load
 * and show listeners saved by load and show.
 */
package com.ads.flurry;

import android.app.Activity;
import android.text.TextUtils;
import android.widget.FrameLayout;

import com.ads.services.flurry.FeatureExecutor;
import com.flurry.android.FlurryAdListener;
import com.flurry.android.FlurryAdSize;
import com.flurry.android.FlurryAds;

public class FlurryAd implements AdController {
	/**
	 * Shared with every other FlurryAd built over the same session, so callbacks reach only the
	 * session's current owner.
	 */
	private FlurryAdSession session;
	private AdLoadListener loadListener;
	private AdShowListener showListener;

	private FlurryAd() {
	}

	FlurryAd(FlurryAdSession session) {
		this.session = session;
	}

	private String getAdSpace() {
		return session.getAdSpace();
	}

	@Override
	public boolean load(Activity hostActivity, AdLoadListener listener) {
		if (!FeatureExecutor.getInstance().isEnabled())
			return false;
		if (TextUtils.isEmpty(getAdSpace()))
			return false;
		// Claims the session's callbacks before fetching, so the result of this fetch is reported
		// to this ad and its listener.
		session.setOwner(this);
		loadListener = listener;
		FrameLayout adView = new FrameLayout(hostActivity);
		FlurryAds.fetchAd(hostActivity, getAdSpace(), adView, FlurryAdSize.FULLSCREEN);
		return true;
	}

	@Override
	public boolean isReady() {
		if (!FeatureExecutor.getInstance().isEnabled())
			return false;
		return FlurryAds.isAdReady(session.getAdSpace());
	}

	@Override
	public boolean show(Activity hostActivity, AdShowListener listener) {
		// isReady also returns false when the feature is disabled, so a disabled executor blocks
		// showing as well as loading.
		if (!isReady())
			return false;
		showListener = listener;
		FrameLayout adView = new FrameLayout(hostActivity);
		FlurryAds.displayAd(hostActivity, session.getAdSpace(), adView);
		return true;
	}

	@Override
	public void destroy() {
	}

	private void notifyLoaded() {
		if (loadListener != null) {
			loadListener.onLoaded(this);
		}
		// Cleared after either outcome, so one load reports to its listener at most once.
		loadListener = null;
	}

	private void notifyLoadFailed() {
		if (loadListener != null) {
			loadListener.onLoadFailed(this);
		}
		loadListener = null;
	}

	/**
	 * The show listener is kept here and after leaving the application, because a dismissal can
	 * still follow; only notifyDismissed clears it.
	 */
	private void notifyShown() {
		if (showListener != null) {
			showListener.onShown(this);
		}
	}

	private void notifyDismissed() {
		if (showListener != null) {
			showListener.onDismissed(this);
		}
		showListener = null;
	}

	private void notifyLeftApplication() {
		if (showListener != null) {
			showListener.onLeftApplication(this);
		}
	}

	/**
	 * Holds one ad space and one Flurry listener. The listener reaches FeatureExecutor only after
	 * register runs, and callbacks that arrive while owner is null are dropped.
	 */
	static class FlurryAdSession {
		private String adSpace;
		private FlurryAdListener listener = new FeatureExecutor.FlurryAdapter() {

			@Override
			public void onAdClosed(String adSpace) {
				if (owner != null) {
					owner.notifyDismissed();
				}
			}

			@Override
			public void onApplicationExit(String adSpace) {
				if (owner != null) {
					owner.notifyLeftApplication();
				}
			}

			@Override
			public void onRendered(String adSpace) {
				if (owner != null) {
					owner.notifyShown();
				}
			}

			@Override
			public void spaceDidFailToReceiveAd(String adSpace) {
				if (owner != null) {
					owner.notifyLoadFailed();
				}
			}

			@Override
			public void spaceDidReceiveAd(String adSpace) {
				if (owner != null) {
					owner.notifyLoaded();
				}
			}
		};
		private FlurryAd owner;

		FlurryAdSession(String adSpace) {
			this.adSpace = adSpace;
		}

		String getAdSpace() {
			return adSpace;
		}

		void setOwner(FlurryAd owner) {
			this.owner = owner;
		}

		void register() {
			FeatureExecutor.getInstance().registerListener(adSpace, listener);
		}
	}

}
