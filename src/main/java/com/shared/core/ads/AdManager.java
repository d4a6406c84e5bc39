/*
 * Keeps one process-wide manager that holds a backend, an optional banner attacher and an optional
 * filter; it passes no lifecycle events on itself, so callers reach the backend through
 * getBackend. The initial backend does nothing. Installing one through setBackend is what makes
 * the manager its host, so that the backend can later ask shouldShow, which defers to the filter.
 */
package com.shared.core.ads;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;

import com.app.lifecycle.ActivityLifecycleListener;
import com.app.lifecycle.BannerAttacher;
import com.app.lifecycle.ComponentHost;
import com.app.lifecycle.HostAware;

/**
 * The process's ads: a backend that shows them along the activities' lifecycle, and a filter that
 * decides, each time the backend asks its host, whether an ad may show.
 */
public class AdManager implements ComponentHost {

    /**
     * Decides for each place; the place object is handed over from shouldShow unchanged.
     */
    public interface AdFilter {
        boolean shouldShow(Object place);
    }

    /**
     * A backend gets activity lifecycle events and is given a host to ask before it shows an ad.
     */
    public interface AdManagerBackend extends ActivityLifecycleListener, HostAware {
    }

    public interface AdViewContainerAware extends BannerAttacher {
    }

    /**
     * Shows no ads.
     */
    public static class DefaultAdManagerBackend implements AdManagerBackend {
        @Override
        public void setHost(ComponentHost host) {
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }

        @Override
        public void onConfigurationChanged(Activity activity, Configuration newConfig) {
        }

        @Override
        public void onSaveInstanceState(Activity activity, Bundle outState) {
        }
    }

    private static final AdManager instance = new AdManager();

    /**
     * Starts as the no-op backend, which is never given a host because setHost is not called for
     * it.
     */
    private AdManagerBackend backend = new DefaultAdManagerBackend();
    private AdViewContainerAware containerAware;
    private AdFilter filter;

    public static AdManager getInstance() {
        return instance;
    }

    /**
     * The backend gets this manager as its host.
     */
    public void setBackend(AdManagerBackend backend) {
        this.backend = backend;
        // The field is assigned before setHost, so a backend that calls back into the manager
        // during setHost already finds itself installed.
        backend.setHost(this);
    }

    public AdManagerBackend getBackend() {
        return backend;
    }

    public void setContainerAware(AdViewContainerAware containerAware) {
        this.containerAware = containerAware;
    }

    public void setFilter(AdFilter filter) {
        this.filter = filter;
    }

    /**
     * Without a filter every ad may show.
     */
    @Override
    public boolean shouldShow(Object place) {
        return filter == null || filter.shouldShow(place);
    }
}
