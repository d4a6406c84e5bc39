// Stand-in for the MoPub SDK's MoPubInterstitial (not served by Maven Central): load() readies a
// placeholder ad on the main thread (it fails without an ad unit id or once its activity is
// finishing), show() shows it once as a full-screen dialog, whose dismissal closes it.
package com.mopub.mobileads;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;

public class MoPubInterstitial {
	private final Activity activity;
	private final String adUnitId;
	private InterstitialAdListener listener;
	private boolean ready;
	private boolean destroyed;
	private Dialog dialog;

	public MoPubInterstitial(Activity activity, String adUnitId) {
		this.activity = activity;
		this.adUnitId = adUnitId;
	}

	public void setInterstitialAdListener(InterstitialAdListener listener) {
		this.listener = listener;
	}

	public void load() {
		new Handler(Looper.getMainLooper()).post(() -> {
			if (destroyed || listener == null) {
				return;
			}
			if (TextUtils.isEmpty(adUnitId)) {
				listener.onInterstitialFailed(this, MoPubErrorCode.MISSING_AD_UNIT_ID);
			} else if (activity.isFinishing() || activity.isDestroyed()) {
				listener.onInterstitialFailed(this, MoPubErrorCode.HOST_ACTIVITY_GONE);
			} else {
				ready = true;
				listener.onInterstitialLoaded(this);
			}
		});
	}

	public boolean show() {
		if (!ready || destroyed) {
			return false;
		}
		ready = false;
		// The placeholder takes no clicks, so onInterstitialClicked never comes, unlike with
		// MoPub's ads.
		View placeholder = new View(activity);
		placeholder.setBackgroundColor(Color.DKGRAY);
		dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
		dialog.setContentView(placeholder);
		dialog.setOnDismissListener(d -> {
			if (listener != null) {
				listener.onInterstitialDismissed(this);
			}
		});
		dialog.show();
		if (listener != null) {
			listener.onInterstitialShown(this);
		}
		return true;
	}

	public void destroy() {
		destroyed = true;
		listener = null;
		if (dialog != null) {
			dialog.dismiss();
		}
	}

	public interface InterstitialAdListener {
		void onInterstitialLoaded(MoPubInterstitial interstitial);

		void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode);

		void onInterstitialShown(MoPubInterstitial interstitial);

		void onInterstitialClicked(MoPubInterstitial interstitial);

		void onInterstitialDismissed(MoPubInterstitial interstitial);
	}
}
