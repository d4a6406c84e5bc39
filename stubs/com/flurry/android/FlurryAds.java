// Stand-in for the Flurry SDK's FlurryAds (not served by Maven Central): fetches a placeholder ad
// for an ad space on the main thread (it fails without a FlurryAgent session) and displays it as
// a full-screen dialog; the listener hears each step.
package com.flurry.android;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import java.util.HashSet;
import java.util.Set;

public final class FlurryAds {
	private static final Set<String> readySpaces = new HashSet<String>();
	private static FlurryAdListener listener;

	private FlurryAds() {
	}

	public static void setAdListener(FlurryAdListener adListener) {
		listener = adListener;
	}

	public static void fetchAd(Context context, final String adSpace, ViewGroup viewGroup,
			FlurryAdSize size) {
		new Handler(Looper.getMainLooper()).post(() -> {
			boolean received = FlurryAgent.hasSession();
			if (received) {
				readySpaces.add(adSpace);
			}
			if (listener == null) {
				return;
			}
			if (received) {
				listener.spaceDidReceiveAd(adSpace);
			} else {
				listener.spaceDidFailToReceiveAd(adSpace);
			}
		});
	}

	public static boolean isAdReady(String adSpace) {
		return readySpaces.contains(adSpace);
	}

	public static void displayAd(Context context, final String adSpace, ViewGroup viewGroup) {
		if (!readySpaces.remove(adSpace)) {
			return;
		}
		// The placeholder takes no clicks, so onApplicationExit never comes, unlike with Flurry's
		// clicked ads.
		View placeholder = new View(context);
		placeholder.setBackgroundColor(Color.DKGRAY);
		Dialog dialog = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
		dialog.setContentView(placeholder);
		dialog.setOnDismissListener(d -> {
			if (listener != null) {
				listener.onAdClosed(adSpace);
			}
		});
		dialog.show();
		if (listener != null) {
			listener.onRendered(adSpace);
		}
	}
}
