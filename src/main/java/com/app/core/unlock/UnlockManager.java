package com.app.core.unlock;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The unlock check of the application. The app is unlocked only when a stored unlock says so;
 * nothing in this app stores one, so every run starts locked.
 */
public class UnlockManager {
    private static UnlockManager instance;

    private final Context context;
    /**
     * Set by start() or setEnabled(); isUnlocked() does not read it.
     */
    private boolean enabled;

    private UnlockManager(Context context) {
        this.context = context;
    }

    /**
     * One manager per application; a new application (a new process) gets a new one.
     */
    public static synchronized UnlockManager getInstance(Context context) {
        Context app = context.getApplicationContext();
        // A different application context gets a new manager, whose enabled flag starts false
        // again.
        if (instance == null || instance.context != app) {
            instance = new UnlockManager(app);
        }
        return instance;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Starts a pending unlock check, which enables it.
     */
    public void start() {
        setEnabled(true);
    }

    /**
     * The flag is read from the preferences on every call, and a missing flag means locked.
     */
    public boolean isUnlocked() {
        SharedPreferences prefs = context.getSharedPreferences("unlock", Context.MODE_PRIVATE);
        return prefs.getBoolean("unlocked", false);
    }
}
