package com.shared.core.platform.mediator;

import android.content.Context;

/**
 * The mediator web pages of the application, addressed by the host, web code and page names of
 * its config.
 */
public class MediatorWebUtil {

    public static class MediatorConfig {
        /**
         * The fields are public and mutable, and MediatorWebUtil keeps this very object, so later
         * changes show through.
         */
        public String host;
        public String webCode;
        public String moreAppsPageName;
    }

    private final Context context;
    private final MediatorConfig config;

    public MediatorWebUtil(Context context, MediatorConfig config) {
        this.context = context;
        this.config = config;
    }
}
