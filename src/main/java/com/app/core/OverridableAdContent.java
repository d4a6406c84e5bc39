/*
 * Wraps another AdContent and forwards every call to it, except getTitle and getLocalFilename,
 * which first look in an overrides map and return a String stored there under "title" or
 * "localFilename". setTitle stores the title override and returns this, so calls can be chained
 * before the wrapper is handed out.
 */
package com.app.core;

import android.content.Context;
import android.net.Uri;

import com.download.Download;

import java.util.HashMap;
import java.util.Map;

public class OverridableAdContent implements AdContent {

    private AdContent delegate;
    /**
     * Keyed by property name; values are typed Object, so each getter checks the type before using
     * an entry.
     */
    private Map<String, Object> overrides = new HashMap<String, Object>();

    public OverridableAdContent(AdContent delegate) {
        super();
        this.delegate = delegate;
    }

    @Override
    public String getName() {
        return delegate.getName();
    }

    @Override
    public int getIcon() {
        return delegate.getIcon();
    }

    @Override
    public Uri getImageUri() {
        return delegate.getImageUri();
    }

    @Override
    public Uri getClickUri() {
        return delegate.getClickUri();
    }

    public OverridableAdContent setTitle(String title) {
        overrides.put("title", title);
        return this;
    }

    @Override
    public String getTitle() {
        Object titleOverride = overrides.get("title");
        // A null title or a non-String value fails the instanceof check, so setTitle(null) falls
        // back to the delegate's title.
        return (titleOverride instanceof String) ? (String) titleOverride : delegate.getTitle();
    }

    @Override
    public String getLocalFilename() {
        Object override = overrides.get("localFilename");
        return (override instanceof String) ? (String) override : delegate.getLocalFilename();
    }

    @Override
    public long getSize() {
        return delegate.getSize();
    }

    @Override
    public Download prepareDownload(Context context) {
        return delegate.prepareDownload(context);
    }

}
