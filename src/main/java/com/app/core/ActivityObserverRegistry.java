package com.app.core;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * The application's started activities: each registers on start and unregisters on stop.
 */
public class ActivityObserverRegistry {
    private static ActivityObserverRegistry instance;

    private final Context context;
    /**
     * Holds strong references: an activity stays here until unregister is called.
     */
    private final List<Activity> activities = new ArrayList<Activity>();

    private ActivityObserverRegistry(Context context) {
        this.context = context;
    }

    /**
     * One registry per application; a new application (a new process) gets a new one.
     */
    public static synchronized ActivityObserverRegistry getInstance(Context context) {
        Context app = context.getApplicationContext();
        // Compared by identity with the application context. A different one replaces the registry
        // and drops its activities.
        if (instance == null || instance.context != app) {
            instance = new ActivityObserverRegistry(app);
        }
        return instance;
    }

    public void register(Activity activity) {
        // Registering twice keeps one entry, so a single unregister removes it.
        if (!activities.contains(activity)) {
            activities.add(activity);
        }
    }

    public void unregister(Activity activity) {
        activities.remove(activity);
    }
}
