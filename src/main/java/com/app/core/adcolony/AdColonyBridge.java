/*
 * Lets the app call the AdColony SDK only when its class is present at runtime, and ties the SDK's
 * pause and resume to lifecycle events. Availability is probed once by reflection and cached in a
 * static field under a class lock. Pause, resume and registration all check that cached answer
 * before touching the SDK.
 */
package com.app.core.adcolony;

import android.app.Activity;

import com.app.core.LifecycleDispatcher;

public class AdColonyBridge {
    /**
     * Null means not probed yet; after the first call it holds the cached result.
     */
    private static Boolean adColonyAvailable;

    public static boolean isAdColonyAvailable() {
        synchronized (AdColonyBridge.class) {
            if (adColonyAvailable == null) {
                // Set to false before the probe, so a missing class leaves the cached answer false
                // and later calls skip the lookup.
                adColonyAvailable = false;

                try {
                    adColonyAvailable = Class.forName("com.jirbo.adcolony.AdColony") != null;
                } catch (ClassNotFoundException error) {
                }
            }
        }

        return adColonyAvailable;
    }

    public static void pauseAdColony(Activity activity) {
        if (isAdColonyAvailable()) {
            com.jirbo.adcolony.AdColony.pause();
        }
    }

    public static void resumeAdColony(Activity activity) {
        if (isAdColonyAvailable()) {
            com.jirbo.adcolony.AdColony.resume(activity);
        }
    }

    public static void registerLifecycle(LifecycleDispatcher dispatcher) {
        // When the SDK is absent, no listener is added at all.
        if (AdColonyBridge.isAdColonyAvailable()) {
            dispatcher.addListener(new LifecycleDispatcher.LifecycleListener() {
                @Override
                public void onLifecycleEvent(Activity context, int event) {

                    // Event 5 resumes and event 6 pauses the SDK; every other event code is
                    // ignored.
                    switch (event) {
                        case 5:
                            AdColonyBridge.resumeAdColony(context);
                            break;

                        case 6:
                            AdColonyBridge.pauseAdColony(context);
                            break;

                        default:
                            break;
                    }
                }
            });
        }
    }
}
