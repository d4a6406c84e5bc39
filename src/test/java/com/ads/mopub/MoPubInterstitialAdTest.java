package com.ads.mopub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.ads.flurry.AdEvents;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MoPubInterstitialAdTest {

	@Test
	public void onlyTheAwaitedInterstitialBecomesReady() {
		Activity alive = Robolectric.buildActivity(Activity.class).setup().get();
		// An interstitial loading for a finished activity fails.
		Activity finished = Robolectric.buildActivity(Activity.class).setup().get();
		finished.finish();

		// A stale interstitial's failure leaves the awaited one loading.
		MoPubInterstitialAd ad = new MoPubInterstitialAd("interstitial-unit");
		AdEvents stale = new AdEvents();
		AdEvents awaited = new AdEvents();
		// The second load becomes the awaited one, which makes the first stale.
		ad.load(finished, stale);
		ad.load(alive, awaited);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("failed", stale.toString());
		assertEquals("loaded", awaited.toString());
		// Readiness follows the awaited interstitial only.
		assertTrue(ad.isReady());

		// A stale interstitial that loads tells its own listener but is not promoted.
		ad = new MoPubInterstitialAd("interstitial-unit");
		stale = new AdEvents();
		awaited = new AdEvents();
		ad.load(alive, stale);
		ad.load(finished, awaited);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("loaded", stale.toString());
		assertEquals("failed", awaited.toString());
		// Only the stale interstitial loaded, so nothing is ready and nothing can be shown.
		assertFalse(ad.isReady());
		assertFalse(ad.show(alive, awaited));
	}

	@Test
	public void theShownInterstitialTellsItsShowListenerAndIsUsedUp() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		MoPubInterstitialAd ad = new MoPubInterstitialAd("interstitial-unit");
		ad.load(activity, new AdEvents());
		shadowOf(Looper.getMainLooper()).idle();
		// A newer load is pending when the ready interstitial is shown; it is ready next.
		ad.load(activity, new AdEvents());
		AdEvents shown = new AdEvents();
		assertTrue(ad.show(activity, shown));
		ShadowDialog.getLatestDialog().dismiss();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("shown dismissed", shown.toString());

		// Once shown and dismissed, an interstitial is used up.
		assertTrue(ad.show(activity, shown));
		ShadowDialog.getLatestDialog().dismiss();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(ad.isReady());
		// Both interstitials are used up, leaving nothing ready.
		assertFalse(ad.show(activity, shown));
	}
}
