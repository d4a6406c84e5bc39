package com.ads.services.flurry;

import com.flurry.android.FlurryAdListener;
import com.flurry.android.FlurryAds;

import java.util.HashMap;
import java.util.Map;

/**
 * Hands Flurry's ad callbacks to the listener registered for each ad space. The process has one
 * instance; until an executor is created, getInstance() gives one that is neither initialized nor
 * enabled.
 */
public class FeatureExecutor {
	/**
	 * Stands in for ad spaces with no registered listener, so dispatch never has to check for
	 * null.
	 */
	private static final FlurryAdListener NO_LISTENER = new FlurryAdapter();
	/**
	 * Placeholder until the public constructor runs. It never receives Flurry callbacks.
	 */
	private static FeatureExecutor instance = new FeatureExecutor(false);

	private final boolean initialized;
	private final Map<String, FlurryAdListener> listeners = new HashMap<String, FlurryAdListener>();

	/**
	 * Creating an executor initializes it: it becomes the instance and receives Flurry's ad
	 * callbacks.
	 */
	public FeatureExecutor() {
		// Each new executor replaces both the instance and Flurry's listener. Listeners registered
		// on an earlier executor stop hearing callbacks.
		this(true);
		instance = this;
		FlurryAds.setAdListener(new AdSpaceDispatcher());
	}

	private FeatureExecutor(boolean initialized) {
		this.initialized = initialized;
	}

	public static FeatureExecutor getInstance() {
		return instance;
	}

	public boolean isInitialized() {
		return initialized;
	}

	/**
	 * Whether ads may be fetched and shown. Subclasses follow the app's advertisement state.
	 */
	public boolean isEnabled() {
		return initialized;
	}

	/**
	 * The listener replaces any earlier one of the same ad space.
	 */
	public void registerListener(String adSpace, FlurryAdListener listener) {
		listeners.put(adSpace, listener);
	}

	private FlurryAdListener listenerOf(String adSpace) {
		FlurryAdListener listener = listeners.get(adSpace);
		return listener != null ? listener : NO_LISTENER;
	}

	/**
	 * An inner class reading this executor's map, so callbacks reach only the executor that set it
	 * on Flurry.
	 */
	private class AdSpaceDispatcher implements FlurryAdListener {

		@Override
		public void spaceDidReceiveAd(String adSpace) {
			listenerOf(adSpace).spaceDidReceiveAd(adSpace);
		}

		@Override
		public void spaceDidFailToReceiveAd(String adSpace) {
			listenerOf(adSpace).spaceDidFailToReceiveAd(adSpace);
		}

		@Override
		public void onRendered(String adSpace) {
			listenerOf(adSpace).onRendered(adSpace);
		}

		@Override
		public void onAdClosed(String adSpace) {
			listenerOf(adSpace).onAdClosed(adSpace);
		}

		@Override
		public void onApplicationExit(String adSpace) {
			listenerOf(adSpace).onApplicationExit(adSpace);
		}
	}

	/**
	 * A FlurryAdListener that ignores every callback; subclasses override the ones they need.
	 */
	public static class FlurryAdapter implements FlurryAdListener {

		@Override
		public void spaceDidReceiveAd(String adSpace) {
		}

		@Override
		public void spaceDidFailToReceiveAd(String adSpace) {
		}

		@Override
		public void onRendered(String adSpace) {
		}

		@Override
		public void onAdClosed(String adSpace) {
		}

		@Override
		public void onApplicationExit(String adSpace) {
		}
	}
}
