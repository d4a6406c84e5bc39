/*
 * Drives AdManager through a fake AdHost that returns the test activity and counts how often the
 * interstitial slot is set to null. One test runs the refresh, tryShow and dismiss cycle for both
 * a MoPub and a Flurry factory. Another checks release and factories that give no ad. A third
 * checks that a second refresh keeps a pending ad while an ad loaded more than an hour earlier is
 * replaced. The main looper is idled by hand so loads finish only at chosen points. The package is
 * instrumented so Robolectric's clock governs ad age.
 */
package com.ads.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;

import com.ads.flurry.AdController;
import com.ads.flurry.AdFactory;
import com.ads.flurry.FlurryAdFactory;
import com.ads.flurry.NullAdFactory;
import com.ads.mopub.MoPubAdFactory;
import com.ads.services.flurry.FeatureExecutor;
import com.flurry.android.FlurryAgent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

// Instrumented so that TimedAd's System.currentTimeMillis() follows Robolectric's clock.
@Config(instrumentedPackages = "com.ads.manager")
@RunWith(RobolectricTestRunner.class)
public class AdManagerTest {
	private Activity activity;
	/**
	 * Reset for each factory in the loop; only setAd with InterstitialAd and a null ad increments
	 * it.
	 */
	private int clearedSlots;
	private int createdAds;

	private final AdManager.AdHost host = new AdManager.AdHost() {
		@Override
		public Activity getActivity() {
			return activity;
		}

		@Override
		public void setAd(AdManager.AdType adType, AdManager.AdInstance ad) {
			if (adType == AdManager.AdType.InterstitialAd && ad == null) {
				clearedSlots++;
			}
		}

		@Override
		public AdManager.AdType getAdType() {
			return null;
		}

		@Override
		public AdManager.AdInstance createCustomAd() {
			return null;
		}
	};

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void refreshLoadsTryShowShowsAndDismissalClearsTheSlot() {
		new FeatureExecutor();
		FlurryAgent.init(activity, "test-key");
		AdFactory[] factories = { new MoPubAdFactory("interstitial-unit"),
				new FlurryAdFactory("interstitial-space") };
		for (AdFactory factory : factories) {
			clearedSlots = 0;
			AdManager manager = new AdManager(factory, host);
			manager.refresh();
			// Right after refresh the load has not finished, so tryShow fails until the looper is
			// idled.
			assertFalse(manager.tryShow());
			idle();
			assertTrue(manager.tryShow());
			Dialog ad = ShadowDialog.getLatestDialog();
			assertTrue(ad.isShowing());
			assertEquals(0, clearedSlots);

			ad.dismiss();
			idle();
			// The slot is cleared exactly once, after the looper runs the dismissal callback.
			assertEquals(1, clearedSlots);
			// The shown ad was handed off; only a new refresh brings another.
			assertFalse(manager.tryShow());
		}
	}

	@Test
	public void releaseCancelsTheLoadAndMissingFactoriesGiveNoAd() {
		final AdFactory moPub = new MoPubAdFactory("interstitial-unit");
		final AdController[] made = new AdController[1];
		// The factory lambda keeps the created controller in made[0] so it can be inspected after
		// release.
		AdManager manager = new AdManager(() -> made[0] = moPub.create(), host);
		manager.refresh();
		manager.release();
		idle();
		// release came before the looper ran, so the load never completed and the controller is
		// not ready.
		assertFalse(made[0].isReady());
		assertFalse(manager.tryShow());

		// NullAdFactory and a MoPub factory with an empty unit id both leave nothing to show, even
		// after idling.
		for (AdFactory factory : new AdFactory[] { new NullAdFactory(), new MoPubAdFactory("") }) {
			manager = new AdManager(factory, host);
			manager.refresh();
			idle();
			assertFalse(manager.tryShow());
		}
	}

	@Test
	public void pendingAdIsKeptAndAnAdOlderThanAnHourIsReplaced() {
		final AdFactory moPub = new MoPubAdFactory("interstitial-unit");
		AdManager manager = new AdManager(() -> {
			createdAds++;
			return moPub.create();
		}, host);
		manager.refresh();
		manager.refresh();
		// A refresh while the first ad is still loading does not call the factory again.
		assertEquals(1, createdAds);
		idle();

		// Valid up to and including one hour after loading.
		ShadowSystemClock.advanceBy(Duration.ofHours(1));
		// At exactly one hour the ad still counts as valid, so refresh keeps it. One millisecond
		// later it is stale and tryShow refuses it.
		manager.refresh();
		assertEquals(1, createdAds);
		ShadowSystemClock.advanceBy(Duration.ofMillis(1));
		assertFalse(manager.tryShow());

		manager.refresh();
		// The stale ad is replaced: this refresh calls the factory a second time, and once loaded
		// the new ad shows.
		assertEquals(2, createdAds);
		idle();
		assertTrue(manager.tryShow());
	}
}
