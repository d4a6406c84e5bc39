/*
 * Puts a MoPub banner into an activity's container view on resume, and removes and destroys it on
 * pause. Banners are tracked per container in a WeakHashMap of weak references, so the map keeps
 * neither the container nor the banner alive. A container holds at most one live banner at a time.
 * Nothing happens when MoPub is absent, the container is missing, or the host says not to show.
 */
package com.ads.mopub;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.app.lifecycle.ActivityLifecycleListener;
import com.app.lifecycle.BannerAttacher;
import com.app.lifecycle.ComponentHost;
import com.app.lifecycle.HostAware;
import com.mopub.mobileads.MoPubView;
import com.shared.core.ads.AdManager.AdManagerBackend;
import com.shared.core.ads.AdManager.AdViewContainerAware;

import java.lang.ref.WeakReference;
import java.util.WeakHashMap;

public class MoPubBannerAd implements HostAware, BannerAttacher, ActivityLifecycleListener,
		AdManagerBackend, AdViewContainerAware {
	private String adUnitId;
	private int containerId;
	/**
	 * The key is the container; the value refers to the banner added to it.
	 */
	private WeakHashMap<ViewGroup, WeakReference<MoPubView>> bannerViews;

	private ComponentHost host;

	public MoPubBannerAd(String adUnitId, int containerViewId) {
		bannerViews = new WeakHashMap<ViewGroup, WeakReference<MoPubView>>();
		this.adUnitId = adUnitId;
		this.containerId = containerViewId;
	}

	private MoPubBannerAd() {
	}

	public static boolean isMoPubAvailable() {
		return MoPubAvailability.isAvailable();
	}

	@Override
	public void setHost(ComponentHost host) {
		this.host = host;
	}

	private boolean shouldShow() {
		// With no host set, banners are always shown.
		return host == null ? true : host.shouldShow(this);
	}

	private MoPubView getBanner(ViewGroup container) {
		return getBanner(container, false);
	}

	private MoPubView getBanner(ViewGroup container, boolean remove) {
		// With remove true, the entry is taken out of the map while it is fetched, as detach
		// needs.
		WeakReference<MoPubView> ref = remove ? bannerViews.remove(container)
				: bannerViews.get(container);
		return ref == null ? null : ref.get();
	}

	public int getContainerId() {
		return containerId;
	}

	private ViewGroup findContainer(Activity hostActivity) {
		View container = hostActivity.findViewById(getContainerId());
		// Null when the id is not found or names a view that is not a ViewGroup; attach and detach
		// then do nothing.
		if (container instanceof ViewGroup)
			return (ViewGroup) container;
		else
			return null;
	}

	/**
	 * Creates a banner on the specified view.
	 */
	@Override
	public void attachBanner(Activity hostActivity, final ViewGroup viewToAttachTo) {
		if (isMoPubAvailable() && viewToAttachTo != null && shouldShow()
				&& getBanner(viewToAttachTo) == null) {
			final MoPubView view = new MoPubView(hostActivity);
			view.setAdUnitId(adUnitId);
			viewToAttachTo.addView(view);
			// Recorded before loading starts, so detach can find the banner even while it is still
			// loading.
			bannerViews.put(viewToAttachTo, new WeakReference<MoPubView>(view));
			view.loadAd();
		}
	}

	@Override
	public void detachBanner(Activity hostActivity, ViewGroup viewToAttachTo) {
		if (isMoPubAvailable() && viewToAttachTo != null) {
			MoPubView view = getBanner(viewToAttachTo, true);
			if (view != null) {
				viewToAttachTo.removeView(view);
				view.destroy();
			}
		}
	}

	@Override
	public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
	}

	@Override
	public void onActivityPaused(Activity activity) {
		// Pause and resume pair up, so a banner lives only while the activity is in the
		// foreground.
		detachBanner(activity, findContainer(activity));
	}

	@Override
	public void onActivityResumed(Activity activity) {
		attachBanner(activity, findContainer(activity));
	}

	@Override
	public void onActivityStarted(Activity activity) {
	}

	@Override
	public void onActivityStopped(Activity activity) {
	}

	@Override
	public void onActivityDestroyed(Activity activity) {
	}

	@Override
	public void onConfigurationChanged(Activity activity, Configuration newConfig) {
	}

	@Override
	public void onSaveInstanceState(Activity activity, Bundle outState) {
	}
}
