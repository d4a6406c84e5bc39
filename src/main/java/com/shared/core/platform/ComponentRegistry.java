package com.shared.core.platform;

import android.content.Context;
import android.content.pm.ComponentInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Maps the app's base component classes to the concrete classes that the manifest declares, so
 * that an intent for a base class reaches the component that Android knows.
 */
public class ComponentRegistry {
    private static final ComponentRegistry instance = new ComponentRegistry();

    /**
     * Keys are base classes and values concrete classes; this map is not synchronized.
     */
    private final Map<Class<?>, Class<?>> classes = new HashMap<Class<?>, Class<?>>();

    public static ComponentRegistry getInstance() {
        return instance;
    }

    /**
     * Registers every activity and service of the manifest under each of its superclasses below
     * the framework's. A non-empty white list registers only the names that one of its patterns
     * matches.
     */
    public void registerFromManifest(Context context, Pattern[] whiteList) throws NameNotFoundException {
        // Only activities and services are requested, so receivers and providers are never
        // registered.
        PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(),
                PackageManager.GET_ACTIVITIES | PackageManager.GET_SERVICES);
        registerComponents(info.activities, whiteList);
        registerComponents(info.services, whiteList);
    }

    private void registerComponents(ComponentInfo[] components, Pattern[] whiteList) {
        // PackageInfo leaves these arrays null when the manifest declares no component of that
        // kind.
        if (components == null) {
            return;
        }
        for (ComponentInfo component : components) {
            if (isListed(component.name, whiteList)) {
                try {
                    Class<?> concrete = Class.forName(component.name);
                    // Climbs from the direct superclass up to the first android.* class; for
                    // MyActivity extends BaseActivity extends Activity only BaseActivity becomes a
                    // key, and the concrete class itself never does.
                    for (Class<?> base = concrete.getSuperclass();
                            base != null && !base.getName().startsWith("android.");
                            base = base.getSuperclass()) {
                        // A later component with the same base class replaces the earlier one, so
                        // the last in the array wins.
                        register(base, concrete);
                    }
                } catch (ClassNotFoundException e) {
                    // A declared class that cannot be loaded is logged and skipped, and the other
                    // components still register.
                    Log.w("ComponentRegistry", e);
                }
            }
        }
    }

    private static boolean isListed(String name, Pattern[] whiteList) {
        // An empty white list allows every name; whiteList must not be null.
        if (whiteList.length == 0) {
            return true;
        }
        for (Pattern pattern : whiteList) {
            // matches() requires the whole class name to match the pattern, not just a part of it.
            if (pattern.matcher(name).matches()) {
                return true;
            }
        }
        return false;
    }

    /**
     * A later registration for the same base class replaces the earlier one.
     */
    public void register(Class<?> base, Class<?> concrete) {
        classes.put(base, concrete);
    }

    /**
     * The concrete class registered for the base class, or null.
     */
    public Class<?> lookup(Class<?> base) {
        return classes.get(base);
    }
}
