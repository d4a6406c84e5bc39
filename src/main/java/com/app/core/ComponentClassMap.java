package com.app.core;

import com.shared.core.platform.ComponentRegistry;

/**
 * The application's own mappings of base component classes to concrete ones, applied after the
 * manifest's. This one adds none; an application that needs some returns a subclass from
 * BaseApplication.getClassMapClass().
 */
public class ComponentClassMap {
    /**
     * Empty, so the manifest's mappings stand unchanged.
     */
    public void registerClasses(ComponentRegistry registry) {
    }
}
