// Stand-in for the Flurry SDK's FlurryAdSize (not served by Maven Central).
package com.flurry.android;

public enum FlurryAdSize {
	FULLSCREEN
}
