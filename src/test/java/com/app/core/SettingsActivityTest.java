/*
 * Drives SettingsActivity under Robolectric and checks what its preferences show and do. Each test
 * opens the activity with the application's own launch intent and reads preferences by key. The
 * first test covers summaries that follow value changes, a multi-choice that refuses an empty
 * choice, a default-playlist list built from stored playlists and a click that opens a store page.
 * The second checks that the playlist list is rebuilt on resume.
 */
package com.app.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.preference.ListPreference;
import android.preference.Preference;

import app.playlist.util.PlaylistUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    private final BaseApplication app = (BaseApplication) RuntimeEnvironment.getApplication();

    /**
     * setup() runs the activity through create, start and resume, so the preferences and their
     * listeners exist when a test reads them.
     */
    private ActivityController<SettingsActivity> open() {
        return Robolectric.buildActivity(SettingsActivity.class,
                app.createIntentToLaunchPreferencesActivity()).setup();
    }

    @Test
    public void settingsShowTheirPreferencesAndSummaries() {
        // The playlist is made before the activity opens, so the default-playlist list already
        // holds it; its id is used as that list's value below.
        long music = PlaylistUtil.create(app, "Music");
        SettingsActivity settings = open().get();
        assertNotNull(settings.findPreference("historyCapacity"));
        assertNotNull(settings.findPreference("postsNotification"));
        assertNotNull(settings.findPreference("playlist.addDownloadsToPlaylist"));

        Preference types = settings.findPreference("interestingItemTypes");
        assertEquals("Videos, Images, PDFs", types.getSummary());
        Preference.OnPreferenceChangeListener choice = types.getOnPreferenceChangeListener();
        // The summary lists Videos before PDFs, the same order as the initial summary, although
        // the set passed in is an unordered HashSet.
        assertTrue(choice.onPreferenceChange(types, new HashSet<>(Arrays.asList("pdf", "video"))));
        assertEquals("Videos, PDFs", types.getSummary());
        // An empty choice is refused: the listener returns false and the summary keeps the last
        // accepted value.
        assertFalse(choice.onPreferenceChange(types, Collections.emptySet()));
        assertEquals("Videos, PDFs", types.getSummary());

        ListPreference playlist = (ListPreference) settings.findPreference("playlist.defaultPlaylistId");
        assertArrayEquals(new CharSequence[] {"Default", "Music"}, playlist.getEntries());
        assertEquals("Default", playlist.getSummary());
        // Values are playlist ids as strings; an empty value matches no entry, so the summary
        // falls back to Not Selected.
        playlist.setValue("" + music);
        assertEquals("Music", playlist.getSummary());
        playlist.setValue("");
        assertEquals("Not Selected", playlist.getSummary());

        Preference adless = settings.findPreference("useAdlessApplication");
        adless.getOnPreferenceClickListener().onPreferenceClick(adless);
        Intent store = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(Uri.parse("market://details?id=com.app.core.adless"), store.getData());
    }

    @Test
    public void playlistsMadeElsewhereAppearOnResume() {
        ActivityController<SettingsActivity> controller = open();
        // Pausing first means only the resume path can pick up the playlist created while the
        // activity is in the background.
        controller.pause();
        PlaylistUtil.create(app, "Later");
        controller.resume();
        ListPreference playlist =
                (ListPreference) controller.get().findPreference("playlist.defaultPlaylistId");
        assertArrayEquals(new CharSequence[] {"Default", "Later"}, playlist.getEntries());
    }
}
