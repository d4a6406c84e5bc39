// Stand-in for the Flurry SDK's FlurryAdListener (not served by Maven Central): the ad callbacks
// that FlurryAds hands out, each naming its ad space.
package com.flurry.android;

public interface FlurryAdListener {
	void spaceDidReceiveAd(String adSpace);

	void spaceDidFailToReceiveAd(String adSpace);

	void onRendered(String adSpace);

	void onAdClosed(String adSpace);

	void onApplicationExit(String adSpace);
}
