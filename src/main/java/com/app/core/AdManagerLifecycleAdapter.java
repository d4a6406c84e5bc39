/*
 * Passes each lifecycle event that LifecycleDispatcher sends on to the ad manager's current
 * backend, as the matching ActivityLifecycleListener call.
 */
package com.app.core;

import android.app.Activity;

import com.app.lifecycle.ActivityLifecycleListener;
import com.shared.core.ads.AdManager;

/**
 * Hands the dispatched lifecycle events (1 created, 2 destroyed, 3 started, 4 stopped, 5 resumed,
 * 6 paused) to the ad manager's current backend.
 */
public class AdManagerLifecycleAdapter implements LifecycleDispatcher.LifecycleListener {
    private final AdManager adManager;

    public AdManagerLifecycleAdapter(AdManager adManager) {
        this.adManager = adManager;
    }

    @Override
    public void onLifecycleEvent(Activity activity, int event) {
        // The backend is fetched on every event, so each event reaches whatever backend the
        // manager holds at that moment.
        ActivityLifecycleListener backend = adManager.getBackend();
        switch (event) {
            case 1:
                // The event codes carry no saved-state bundle, so the backend gets null.
                backend.onActivityCreated(activity, null);
                break;
            case 2:
                backend.onActivityDestroyed(activity);
                break;
            case 3:
                backend.onActivityStarted(activity);
                break;
            case 4:
                backend.onActivityStopped(activity);
                break;
            case 5:
                backend.onActivityResumed(activity);
                break;
            case 6:
                backend.onActivityPaused(activity);
                break;
            // Codes outside 1 to 6 are ignored.
            default:
                break;
        }
    }
}
