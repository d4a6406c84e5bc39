/*
 * Checks once whether the MoPub view class can be loaded and caches the answer; a null field means
 * it has not been checked yet.
 */
package com.ads.mopub;

public class MoPubAvailability {
	private static Boolean available = null;

	public static boolean isAvailable() {
		if (available != null)
			return available;
		available = false;
		try {
			Class<?> theClass = Class.forName("com.mopub.mobileads.MoPubView");
			available = theClass != null;
		} catch (ClassNotFoundException e) {
		}
		return available;
	}
}
