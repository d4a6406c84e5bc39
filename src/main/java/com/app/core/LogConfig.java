package com.app.core;

/**
 * The log tag of the app's own classes; BaseApplication sets it to the subclass's tag on start.
 */
public class LogConfig {
    /**
     * Mutable so BaseApplication can replace it. "App" applies until then.
     */
    public static String TAG = "App";
}
