// Stand-in for the Flurry SDK's FlurryAgent (not served by Maven Central): init() starts the
// process's Flurry session, which FlurryAds needs to fetch ads.
package com.flurry.android;

import android.content.Context;

public final class FlurryAgent {
	private static String apiKey;

	private FlurryAgent() {
	}

	public static void init(Context context, String key) {
		apiKey = key;
	}

	static boolean hasSession() {
		return apiKey != null && apiKey.length() > 0;
	}
}
