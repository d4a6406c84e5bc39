/*
 * Keeps at most one pending ad for a host and decides when to replace or show it. refresh fills
 * currentAd either from the factory, loading an interstitial wrapped in a TimedAd, or from the
 * host's custom ad. tryShow runs the pending ad's show action once it is valid, and a loaded
 * interstitial stays valid for one hour. After it is dismissed, or if it fails to show, the host
 * is told through setAd with a null ad.
 */
package com.ads.manager;

import android.app.Activity;
import android.util.Log;

import com.ads.flurry.AdController;
import com.ads.flurry.AdFactory;

public class AdManager {
	private AdHost host;
	private AdInstance currentAd;
	private AdFactory factory;
	private DismissListener dismissListener = new DismissListener() {
	};

	public AdManager(AdFactory factory, AdHost host) {
		this.factory = factory;
		this.host = host;
	}

	public Activity getActivity() {
		return host.getActivity();
	}

	public void refresh() {
		// Replaces the ad only when nothing is pending or a filled ad has gone invalid; an empty
		// TimedAd still waiting for its load is kept, so the fetch is not restarted.
		if (currentAd == null || (!currentAd.isEmpty() && !currentAd.isValid())) {
			release();
			AdType adType = host.getAdType();
			if (adType == null) {
				// Fall back to the default interstitial when no type is given.
				adType = AdType.InterstitialAd;
			}
			AdInstance ad = null;
			switch (adType) {
			case InterstitialAd:
				ad = requestAd();
				break;
			case ApplicationCustom:
				ad = host.createCustomAd();
				break;
			}
			// Null when the factory gives no ad or loading did not start, so the next refresh
			// tries again.
			currentAd = ad;
		}
	}

	public void release() {
		if (currentAd != null)
			currentAd.cancel();
		currentAd = null;
	}

	public boolean tryShow() {
		if (currentAd == null || !currentAd.isValid())
			return false;
		currentAd.show(dismissListener);
		// Cleared without cancel, so the controller is not destroyed while its ad is on screen.
		currentAd = null;
		return true;
	}

	private void showAd(final AdController ad) {
		boolean shown = ad.show(getActivity(), new AdController.AdShowListener() {

			@Override
			public void onShown(AdController ad) {
			}

			@Override
			public void onLeftApplication(AdController ad) {
			}

			@Override
			public void onDismissed(AdController ad) {
				host.setAd(AdType.InterstitialAd, null);
			}
		});
		if (!shown) {
			host.setAd(AdType.InterstitialAd, null);
		}
	}

	private TimedAd prepareAd(final AdController ad) {
		final TimedAd timedAd = TimedAd.create();
		boolean started = ad.load(getActivity(), new AdController.AdLoadListener() {

			@Override
			public void onLoaded(final AdController loaded) {
				timedAd.scheduleInOneHour(new Runnable() {

					@Override
					public void run() {
						showAd(loaded);
					}
				});
			}

			@Override
			public void onLoadFailed(AdController failed) {
				// Clears only if this ad is still pending, so a failure from an older load does
				// not drop a newer ad.
				if (currentAd == timedAd) {
					currentAd = null;
					Log.d("AdRotator", "unable to retrieve interstitial");
				}
			}
		});
		// The cancel action is attached only when loading began; release destroys the controller
		// through it.
		if (started) {
			timedAd.setCancelAction(new Runnable() {

				@Override
				public void run() {
					ad.destroy();
				}
			});
			return timedAd;
		} else
			return null;
	}

	private AdInstance requestAd() {
		AdController adController = factory != null ? factory.create() : null;
		return adController != null ? prepareAd(adController) : null;
	}

	public enum AdType {
		InterstitialAd, ApplicationCustom,
	}

	public interface AdInstance {
		public void show(DismissListener listener);

		public boolean isEmpty();

		public boolean isValid();

		public boolean cancel();
	}

	public interface AdHost {
		public Activity getActivity();

		public void setAd(AdType adType, AdInstance ad);

		public AdType getAdType();

		public AdInstance createCustomAd();
	}

	private static class TimedAd implements AdInstance {
		private Runnable showAction;
		private Runnable cancelAction;
		private long expiry;

		public static TimedAd create() {
			return new TimedAd();
		}

		public void setCancelAction(Runnable action) {
			this.cancelAction = action;
		}

		public TimedAd scheduleInOneHour(Runnable runnable) {
			// 3600 * 1000 is one hour in milliseconds: loaded at t=0, the ad stays valid through
			// t=3,600,000, because isExpiredAt uses a strict greater-than.
			return schedule(runnable, System.currentTimeMillis() + 3600 * 1000);
		}

		public TimedAd schedule(Runnable action, long expiry) {
			this.showAction = action;
			this.expiry = expiry;
			return this;
		}

		public boolean hasAction() {
			return showAction != null;
		}

		@Override
		public boolean isEmpty() {
			return !hasAction();
		}

		public boolean isExpired() {
			return isExpiredAt(System.currentTimeMillis());
		}

		public boolean isExpiredAt(long current) {
			return current > expiry;
		}

		@Override
		public boolean isValid() {
			// Before schedule runs, showAction is null, so the ad is empty and invalid whatever
			// its expiry.
			return hasAction() && !isExpired();
		}

		@Override
		public void show(DismissListener listener) {
			showAction.run();
		}

		@Override
		public boolean cancel() {
			if (cancelAction == null) {
				return false;
			} else {
				cancelAction.run();
				return true;
			}
		}
	}

	public interface DismissListener {

	}
}
