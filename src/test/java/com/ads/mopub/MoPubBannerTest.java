/*
 * Tests MoPub banner handling under Robolectric. The first test places a FrameLayout with a
 * generated id in an activity and drives MoPubBannerAd with resume and pause calls, while a host
 * lambda decides whether a banner is allowed. The second test loads MoPubBannerView instances with
 * a valid and an empty unit id, then checks that each gets one callback and exposes a view only
 * when loaded. It also checks that the default banner from BannerAdFactory keeps its ad over time.
 */
package com.ads.mopub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import com.ads.banner.BannerAd;
import com.ads.flurry.AdEvents;
import com.app.core.ads.BannerAdFactory;
import com.mopub.mobileads.MoPubView;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MoPubBannerTest {
	private Activity activity;
	/**
	 * The host lambda reads this at each call, so flipping it between resumes changes the outcome.
	 */
	private boolean allowed;

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void bannerAdAttachesOneBannerOnResumeAndDestroysItOnPause() {
		FrameLayout container = new FrameLayout(activity);
		// A generated id lets MoPubBannerAd be told which container to fill.
		container.setId(View.generateViewId());
		activity.setContentView(container);
		MoPubBannerAd bannerAd = new MoPubBannerAd("banner-unit", container.getId());
		bannerAd.setHost(component -> allowed);

		bannerAd.onActivityResumed(activity);
		// While the host disallows the banner, resuming adds nothing.
		assertEquals(0, container.getChildCount());

		allowed = true;
		bannerAd.onActivityResumed(activity);
		bannerAd.onActivityResumed(activity);
		// Two resumes in a row still leave a single banner in the container.
		assertEquals(1, container.getChildCount());
		MoPubView banner = (MoPubView) container.getChildAt(0);
		idle();
		// Once the looper runs, the loaded ad becomes the banner's only child.
		assertEquals(1, banner.getChildCount());

		bannerAd.onActivityPaused(activity);
		// Pausing removes the banner from the container and empties it; the next resume attaches a
		// new MoPubView.
		assertEquals(0, container.getChildCount());
		assertEquals(0, banner.getChildCount());
		bannerAd.onActivityResumed(activity);
		assertEquals(1, container.getChildCount());
		assertNotSame(banner, container.getChildAt(0));
	}

	@Test
	public void bannerViewReportsOnceAndShowsOnlyWhenLoaded() {
		MoPubBannerView loading = new MoPubBannerView(activity, "banner-unit");
		MoPubBannerView failing = new MoPubBannerView(activity, "");
		AdEvents loadingEvents = new AdEvents();
		AdEvents failingEvents = new AdEvents();
		loading.setListener(loadingEvents);
		failing.setListener(failingEvents);
		for (BannerAd banner : new BannerAd[] { loading, failing }) {
			banner.load();
			// Each banner is loaded twice, yet each listener hears a single callback.
			banner.load();
		}
		// Before the looper runs, the loading banner has no view to show.
		assertNull(loading.getView());
		idle();
		assertEquals("loaded", loadingEvents.toString());
		assertEquals("failed", failingEvents.toString());
		assertTrue(loading.isLoaded());
		assertSame(MoPubView.class, loading.getView().getClass());
		assertFalse(failing.isLoaded());
		assertNull(failing.getView());

		BannerAd preplay = BannerAdFactory.createDefaultBanner(activity);
		preplay.load();
		idle();
		assertTrue(preplay.isLoaded());
		// autorefresh off: a minute later the banner still shows the ad it loaded
		View ad = ((MoPubView) preplay.getView()).getChildAt(0);
		// Two minutes of looper time pass; the same child afterwards shows that nothing refreshed
		// the ad.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
		assertSame(ad, ((MoPubView) preplay.getView()).getChildAt(0));
	}
}
