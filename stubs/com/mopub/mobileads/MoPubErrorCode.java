// Stand-in for the MoPub SDK's MoPubErrorCode (not served by Maven Central): why a MoPubView or
// MoPubInterstitial stand-in failed to load.
package com.mopub.mobileads;

public enum MoPubErrorCode {
	MISSING_AD_UNIT_ID, HOST_ACTIVITY_GONE
}
