package com.app.core;

import com.ads.services.flurry.FeatureExecutor;

/**
 * The application's feature executor: creating it initializes Flurry's ad callbacks, and ads may
 * be fetched while the app's advertisement state allows them.
 */
public class DefaultFeatureExecutor extends FeatureExecutor {
    @Override
    public boolean isEnabled() {
        // super is checked first, so the advertisement check is skipped while not initialized.
        return super.isEnabled() && AppFeatures.getInstance().isAdvertisementEnabled();
    }
}
