/*
 * Under Robolectric, starts the Flurry feature executor and agent, then makes two AdControllers
 * for one ad space from a single FlurryAdFactory. The test checks that loading the first
 * controller twice reports "loaded" only once to its listener. It also checks that a later load by
 * the second controller reaches only the second listener.
 */
package com.ads.flurry;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.ads.services.flurry.FeatureExecutor;
import com.flurry.android.FlurryAgent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FlurryAdTest {

	@Test
	public void loadListenerFiresOnceAndALaterLoadTakesOverTheAdSpace() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// The new executor is not kept; it is constructed before FlurryAgent.init.
		new FeatureExecutor();
		FlurryAgent.init(activity, "test-key");
		FlurryAdFactory factory = new FlurryAdFactory("interstitial-space");
		AdController first = factory.create();
		AdController second = factory.create();
		AdEvents firstEvents = new AdEvents();
		AdEvents secondEvents = new AdEvents();

		// Two fetches answer twice; the single-use listener hears the first only.
		first.load(activity, firstEvents);
		first.load(activity, firstEvents);
		// Runs the main looper's pending tasks, which is where the fetch answers are delivered.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("loaded", firstEvents.toString());

		// The ad space's callbacks now reach the ad that loaded last.
		second.load(activity, secondEvents);
		shadowOf(Looper.getMainLooper()).idle();
		// firstEvents still reads only "loaded", so the second controller's load did not reach the
		// first listener.
		assertEquals("loaded", firstEvents.toString());
		assertEquals("loaded", secondEvents.toString());
	}
}
