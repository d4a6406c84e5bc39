package com.app.core;

import android.app.Activity;
import android.app.Service;

import com.shared.core.platform.ComponentRegistry;

/**
 * The class an intent names for a component: the concrete class registered for it, else the
 * class itself.
 */
public class IntentClassResolver {
    @SuppressWarnings("unchecked")
    public static Class<? extends Activity> getActivityClass(Class<? extends Activity> clazz) {
        // The cast is unchecked. It assumes the registry maps an Activity class only to an
        // Activity subclass.
        Class<?> concrete = ComponentRegistry.getInstance().lookup(clazz);
        return concrete == null ? clazz : (Class<? extends Activity>) concrete;
    }

    @SuppressWarnings("unchecked")
    public static Class<? extends Service> getServiceClass(Class<? extends Service> clazz) {
        Class<?> concrete = ComponentRegistry.getInstance().lookup(clazz);
        return concrete == null ? clazz : (Class<? extends Service>) concrete;
    }
}
