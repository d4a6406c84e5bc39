package com.app.core;

import android.text.TextUtils;

import com.app.core.resources.R;

/**
 * The features of this build, read from the app's bool and string resources. Whether ads show is
 * asked of the application's AdvertisementCheck each time.
 */
public class AppFeatures {

    public interface AdvertisementCheck {
        boolean isAdvertisementEnabled();
    }

    /**
     * Null until setInstance is called. It must be set before anything calls getInstance,
     * DefaultFeatureExecutor.isEnabled included.
     */
    private static AppFeatures instance;

    private final BaseApplication application;
    private final AdvertisementCheck advertisementCheck;

    public AppFeatures(BaseApplication application, AdvertisementCheck advertisementCheck) {
        this.application = application;
        this.advertisementCheck = advertisementCheck;
    }

    public static AppFeatures getInstance() {
        return instance;
    }

    public static void setInstance(AppFeatures features) {
        instance = features;
    }

    public BaseApplication.AppType getAppType() {
        // valueOf needs the resource to match an AppType constant name exactly, case included.
        // Otherwise it throws IllegalArgumentException.
        return BaseApplication.AppType.valueOf(application.getString(R.string.feature_app_type));
    }

    public boolean isAdvertisementEnabled() {
        // Not cached: each call asks the check, so the answer follows its changes.
        return advertisementCheck.isAdvertisementEnabled();
    }

    public boolean isUnlockEnabled() {
        return application.getResources().getBoolean(R.bool.feature_unlock_enabled);
    }

    public boolean isUnlockPending() {
        return application.getResources().getBoolean(R.bool.feature_unlock_pending);
    }

    public boolean shouldCheckForUpdate() {
        return application.getResources().getBoolean(R.bool.feature_check_for_update);
    }

    /**
     * The adless app can be offered once its URI is set.
     */
    public boolean isAdlessAppAvailable() {
        // isEmpty also treats a null string as unset.
        return !TextUtils.isEmpty(application.getString(R.string.adless_app_uri));
    }

    public ToolbarPresenter.Item[] getToolbarItems() {
        // A new array on each call, so callers may change it.
        return new ToolbarPresenter.Item[] { ToolbarPresenter.Item.Settings };
    }
}
