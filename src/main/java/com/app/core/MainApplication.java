package com.app.core;

/**
 * The app's application: BaseApplication with the manifest's component classes and nothing more
 * to unlock or set up.
 */
public class MainApplication extends BaseApplication {

    @Override
    protected Class<? extends ComponentClassMap> getClassMapClass() {
        return ComponentClassMap.class;
    }

    /**
     * Nothing to unlock in this app.
     */
    @Override
    protected void initFeaturesUnlock() {
    }

    @Override
    protected String getLogTag() {
        // Same as LogConfig.TAG's default, so the tag stays "App".
        return "App";
    }

    @Override
    public void performExtraSetupForVideoSources() {
    }
}
