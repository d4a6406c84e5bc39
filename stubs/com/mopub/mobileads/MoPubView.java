// Stand-in for the MoPub SDK's banner view MoPubView (not served by Maven Central): loadAd()
// fills the view with a plain placeholder on the main thread and reports loaded (failed without
// an ad unit id); with autorefresh on, it loads again every minute until destroyed.
package com.mopub.mobileads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;

public class MoPubView extends FrameLayout {
	private static final long REFRESH_INTERVAL_MILLIS = 60 * 1000;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Runnable refresh = this::loadAd;
	private String adUnitId;
	private BannerAdListener listener;
	private boolean autorefresh = true;
	private boolean destroyed;

	public MoPubView(Context context) {
		super(context);
	}

	public void setAdUnitId(String adUnitId) {
		this.adUnitId = adUnitId;
	}

	public void setBannerAdListener(BannerAdListener listener) {
		this.listener = listener;
	}

	public void setAutorefreshEnabled(boolean enabled) {
		autorefresh = enabled;
		if (!enabled) {
			handler.removeCallbacks(refresh);
		}
	}

	public void loadAd() {
		handler.removeCallbacks(refresh);
		handler.post(() -> {
			if (destroyed) {
				return;
			}
			if (TextUtils.isEmpty(adUnitId)) {
				if (listener != null) {
					listener.onBannerFailed(this, MoPubErrorCode.MISSING_AD_UNIT_ID);
				}
				return;
			}
			// The placeholder takes no clicks and never expands, so onBannerClicked,
			// onBannerExpanded and onBannerCollapsed never come.
			View placeholder = new View(getContext());
			placeholder.setBackgroundColor(Color.LTGRAY);
			removeAllViews();
			addView(placeholder, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
			if (listener != null) {
				listener.onBannerLoaded(this);
			}
			if (autorefresh) {
				handler.postDelayed(refresh, REFRESH_INTERVAL_MILLIS);
			}
		});
	}

	public void destroy() {
		destroyed = true;
		handler.removeCallbacksAndMessages(null);
		removeAllViews();
	}

	public interface BannerAdListener {
		void onBannerLoaded(MoPubView banner);

		void onBannerFailed(MoPubView banner, MoPubErrorCode errorCode);

		void onBannerClicked(MoPubView banner);

		void onBannerExpanded(MoPubView banner);

		void onBannerCollapsed(MoPubView banner);
	}
}
