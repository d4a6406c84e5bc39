/*
 * Shows the preference screen: the base preferences (interesting item types and default playlist)
 * unless the activity is launched with TYPE_HIDE_AD, plus any extra preference resources listed in
 * the application's recipe. The playlist choices are rebuilt from a playlist cursor on create and
 * on every resume, and while resumed the activity listens for preference changes to keep the
 * playlist summary current. Each lifecycle callback reports to LifecycleDispatcher, and start and
 * stop register and unregister the activity with ActivityObserverRegistry.
 */
package com.app.core;

import android.annotation.TargetApi;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.MultiSelectListPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import app.playlist.util.PlaylistUtil;

import com.app.core.resources.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class SettingsActivity extends PreferenceActivity
    implements OnSharedPreferenceChangeListener {

    /**
     * Read by shouldShowBasePreferences: TYPE_HIDE_AD leaves out the base preferences, while
     * TYPE_NORMAL or a missing extra shows them.
     */
    public static final String EXTRA_TYPE = "type";
    public static final int TYPE_NORMAL = 0;
    public static final int TYPE_HIDE_AD = 1;

    /**
     * Filled in by BaseApplication.getSettingActivityPreferencesRecipe with extra preference XML
     * resources to add and whether to add the adless-app entry.
     */
    public static class PreferenceRecipe {
        public boolean useAdlessApp;
        public int[] preferenceResourceIds = new int[0];
    }
    
    static final String TAG = "SettingActivity"; 
    
    /**
     * Request codes for activities started from this screen; only REQUEST_SHARE has result
     * handling.
     */
    private static final int REQUEST_CHOOSE_ITEM = 1;
    private static final int REQUEST_ABOUT_VIDEO_AD = 2;
    private static final int REQUEST_SHARE = 3;
    
    private ListPreference defaultPlaylistPreference;
    private Preference interestingItemTypesPreference;
    private Preference currentPointsPreference;
    private Preference chargePointsPreference;
    private Preference useAdlessAppPreference;
    private Preference tapjoyPreference;
    private Preference adColonyPreference;
    private Preference hideAdPreference;
    private Preference sharePreference;
    private Preference chargePointsByLaunchingPreference;
    private Preference pointsUsagePreference;

    /**
     * Callback to run once when the share activity returns; it is cleared after it runs.
     */
    private Runnable runnableOnFinishingShareActivity = null;
    
    /**
     * Results for choose-item and video-ad requests are ignored, a share result runs the pending
     * callback once, and any other code goes to the superclass.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_CHOOSE_ITEM:
            case REQUEST_ABOUT_VIDEO_AD:
                break;
            case REQUEST_SHARE:
                if (runnableOnFinishingShareActivity != null) {
                    runnableOnFinishingShareActivity.run();
                    runnableOnFinishingShareActivity = null;
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Base preferences are added before the recipe's resources so they appear first;
        // setupSpecialPreferences then fills the playlist list and hooks up the adless-app click.
        if (shouldShowBasePreferences()) {
            addBasePreferences();
        }
        addSpecialPreferences();
        setupSpecialPreferences();
        // Lifecycle event codes: 1 created, 2 destroyed, 3 started, 4 stopped, 5 resumed, 6 paused
        LifecycleDispatcher.getInstance().dispatch(this, 1);
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        LifecycleDispatcher.getInstance().dispatch(this, 2);
    }

    @Override
    protected void onStart() {
        super.onStart();
        LifecycleDispatcher.getInstance().dispatch(this, 3);
        ActivityObserverRegistry.getInstance(this).register(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        LifecycleDispatcher.getInstance().dispatch(this, 4);
        ActivityObserverRegistry.getInstance(this).unregister(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rebuilds the playlist choices on each resume, so playlists created elsewhere while the
        // screen was hidden appear in the list.
        setupDefaultPlaylistPreference(defaultPlaylistPreference);

        setupSpecialPreferences();

        // The listener is registered only in the mode that has the base preferences, which matches
        // the unregister in onPause.
        if (shouldShowBasePreferences()) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
            prefs.registerOnSharedPreferenceChangeListener(this);
        }
        LifecycleDispatcher.getInstance().dispatch(this, 5);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (shouldShowBasePreferences()) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
            prefs.unregisterOnSharedPreferenceChangeListener(this);
        }
        LifecycleDispatcher.getInstance().dispatch(this, 6);
    }

    /**
     * Only a change to the default playlist key refreshes its summary; the null check covers the
     * hide-ad mode, where that preference was never added.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        if (defaultPlaylistPreference != null && key.equals(defaultPlaylistPreference.getKey())) {
            updateDefaultPlaylistPreference(defaultPlaylistPreference);
        }
    }

    /**
     * A missing intent counts as normal mode.
     */
    private boolean shouldShowBasePreferences() {
        Intent intent = getIntent();
        return intent == null || intent.getIntExtra(EXTRA_TYPE, TYPE_NORMAL) != TYPE_HIDE_AD;
    }
    
    private void addBasePreferences() {
        addPreferencesFromResource(R.xml.preferences_base);
        // The interesting-item-types file is added only on API 11 and up, where
        // MultiSelectListPreference is available.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            addPreferencesFromResource(R.xml.preferences_base_interesting_items);
            interestingItemTypesPreference = findPreference("interestingItemTypes");
            setupInterestingItemTypesPreference(interestingItemTypesPreference);
        }
        addPreferencesFromResource(R.xml.preferences_base_playlist);
        defaultPlaylistPreference = (ListPreference) findPreference("playlist.defaultPlaylistId");
        // The playlist choice depends on the add-downloads switch, so it is disabled while that
        // switch is off.
        defaultPlaylistPreference.setDependency("playlist.addDownloadsToPlaylist");
        setupDefaultPlaylistPreference(defaultPlaylistPreference);
    }
    
    /**
     * Adds each resource listed in the recipe, then looks up the point-related keys, which stay
     * null when no added resource defines them.
     */
    private void addSpecialPreferences() {
        BaseApplication app = (BaseApplication) getApplication();
        PreferenceRecipe recipe = app.getSettingActivityPreferencesRecipe();
        for (int resId : recipe.preferenceResourceIds) {
            addPreferencesFromResource(resId);
        }
        currentPointsPreference = findPreference("currentPoints");
        chargePointsPreference = findPreference("chargePoints");
        pointsUsagePreference = findPreference("pointsUsage");
        tapjoyPreference = findPreference("chargePointsWithTapjoy");
        adColonyPreference = findPreference("chargePointsWithAdColony");
        sharePreference = findPreference("chargePointsBySharing");
        chargePointsByLaunchingPreference = findPreference("chargePointsByLaunchingApp");

        // If only one of the two charge entries exists, its summary is cleared; when both or
        // neither exist, nothing changes.
        if (chargePointsPreference == null || tapjoyPreference == null) {
            if (chargePointsPreference != null) {
                chargePointsPreference.setSummary(null);
            }
            if (tapjoyPreference != null) {
                tapjoyPreference.setSummary(null);
            }
        }
        if (recipe.useAdlessApp) {
            addPreferencesFromResource(R.xml.preferences_extra_adless_app);
            useAdlessAppPreference = findPreference("useAdlessApplication");
        }
    }
    
    private void setupSpecialPreferences() {
        setupDefaultPlaylistPreference(defaultPlaylistPreference);
        setupUseAdlessApplicationPreference(useAdlessAppPreference);
    }
    
    /**
     * A null preference, as in hide-ad mode, is ignored. Otherwise entries get playlist names and
     * values get their ids as strings; for example, a row with _id 7 named Default gives the entry
     * Default and the value "7". An empty cursor gives empty arrays.
     */
    private void setupDefaultPlaylistPreference(ListPreference preference) {
        if (preference == null) {
            return;
        }
        String[] entries;
        String[] entryValues;
        Cursor cursor = PlaylistUtil.openCursorForPlaylistIdentifiersAndTitles(this);
        try {
            // The loop runs exactly getCount times, reading the current row and then advancing.
            cursor.moveToFirst();
            int count = cursor.getCount();
            entries = new String[count];
            entryValues = new String[count];
            
            int i = 0;
            while (i < count) {
                long id = cursor.getLong(cursor.getColumnIndex("_id"));
                entries[i] = cursor.getString(cursor.getColumnIndex("name"));
                entryValues[i] = id + "";
                
                ++i;
                cursor.moveToNext();
            }
        } finally {
            // Closed in finally, so the cursor is released even if reading a row throws.
            cursor.close();
        }
        preference.setEntries(entries);
        preference.setEntryValues(entryValues);

        updateDefaultPlaylistPreference(preference);
    }
    
    /**
     * The summary shows the selected playlist's name, or "Not Selected" when the stored value
     * matches no entry.
     */
    private void updateDefaultPlaylistPreference(ListPreference preference) {
        CharSequence entry = preference.getEntry();
        preference.setSummary(entry == null ? "Not Selected" : entry);
    }

    private void setupUseAdlessApplicationPreference(Preference pref) {
        if (pref != null) {
            pref.setOnPreferenceClickListener(new OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    ((BaseApplication) getApplication()).openUriForAdlessApplication(
                            SettingsActivity.this);
                    return true;
                }
            });
        }
    }
    
    private void setupInterestingItemTypesPreference(Preference pref) {
        if (pref != null) {
            @SuppressWarnings("deprecation")
            final MultiSelectListPreference multiSelect = (MultiSelectListPreference) pref;
            updateInterestingtemTypes(multiSelect);
            pref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    @SuppressWarnings("unchecked")
                    Set<String> set = (Set<String>) newValue;
                    // Rejecting an empty set keeps at least one type selected; an accepted change
                    // updates the summary from the new set before it is stored.
                    if (set.size() == 0) {
                        return false;
                    }
                    updateInterestingtemTypes(preference, set);
                    return true;
                }
            });
        }
    }
    
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void updateInterestingtemTypes(MultiSelectListPreference pref) {
        updateInterestingtemTypes(pref, pref.getValues());
    }
    
    /**
     * Builds the summary in a fixed order of videos, images and PDFs, joined with the localised
     * joiner string. Values outside these three are ignored, and an empty set gives an empty
     * summary.
     */
    private void updateInterestingtemTypes(Preference multiSelect, Set<String> values) {
        List<String> labels = new ArrayList<>();
        if (values.contains(getString(R.string.prefval_interesting_item_type_video))) {
            labels.add(getString(R.string.videos));
        }
        if (values.contains(getString(R.string.prefval_interesting_item_type_image))) {
            labels.add(getString(R.string.images));
        }
        if (values.contains(getString(R.string.prefval_interesting_item_type_pdf))) {
            labels.add(getString(R.string.pdfs));
        }
        
        CharSequence joinner = getString(R.string.interesting_item_types_joinner);
        String summary = TextUtils.join(joinner, labels);
        multiSelect.setSummary(summary);
    }
}
