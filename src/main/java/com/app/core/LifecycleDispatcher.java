package com.app.core;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Hands the activities' lifecycle events to the listeners, in the order they were added. Event
 * codes: 1 created, 2 destroyed, 3 started, 4 stopped, 5 resumed, 6 paused.
 */
public class LifecycleDispatcher {
    private static final LifecycleDispatcher instance = new LifecycleDispatcher();

    /**
     * Listeners are never removed, and a listener added twice gets each event twice.
     */
    private final List<LifecycleListener> listeners = new ArrayList<LifecycleListener>();

    private LifecycleDispatcher() {
    }

    public static LifecycleDispatcher getInstance() {
        return instance;
    }

    public void addListener(LifecycleListener listener) {
        listeners.add(listener);
    }

    public void dispatch(Activity activity, int event) {
        // Listeners must not be added from inside a callback: this iteration would throw
        // ConcurrentModificationException.
        for (LifecycleListener listener : listeners) {
            listener.onLifecycleEvent(activity, event);
        }
    }

    public interface LifecycleListener {
        void onLifecycleEvent(Activity activity, int event);
    }
}
