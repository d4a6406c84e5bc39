package com.app.core.startup;

import android.content.Context;
import android.preference.PreferenceManager;

import com.app.core.resources.R;

/**
 * First-start work of the application: the settings that have no value yet get
 * the default values that their XML holds.
 */
public class AppInitializer {
    public static void initialize(Context context) {
        // With readAgain true each XML is read on every start, but setDefaultValues fills only
        // settings that have no value, so stored values stay.
        PreferenceManager.setDefaultValues(context, R.xml.preferences_base, true);
        PreferenceManager.setDefaultValues(context, R.xml.preferences_base_interesting_items, true);
        PreferenceManager.setDefaultValues(context, R.xml.preferences_base_playlist, true);
    }
}
