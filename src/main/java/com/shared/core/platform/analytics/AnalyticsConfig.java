package com.shared.core.platform.analytics;

import android.text.TextUtils;

/**
 * Analytics settings of the process. Flurry is on once it has a non-empty API key.
 */
public class AnalyticsConfig {
    private static final AnalyticsConfig instance = new AnalyticsConfig();

    private String flurryApiKey;

    public static AnalyticsConfig getInstance() {
        return instance;
    }

    public boolean isAnalyticsEnabled() {
        // Always true; isFlurryEnabled depends only on the API key.
        return true;
    }

    public void setFlurryApiKey(String flurryApiKey) {
        this.flurryApiKey = flurryApiKey;
    }

    public String getFlurryApiKey() {
        return flurryApiKey;
    }

    public boolean isFlurryEnabled() {
        // A null key and an empty key both count as off.
        return !TextUtils.isEmpty(flurryApiKey);
    }
}
