package com.app.core;

import android.content.Context;

/**
 * The application's collection of URIs, built once per application.
 */
public class UriCollection {
    private final Context context;

    public UriCollection(Context context) {
        this.context = context;
    }
}
