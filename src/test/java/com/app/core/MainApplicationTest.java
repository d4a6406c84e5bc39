/*
 * Tests MainApplication, using the instance Robolectric created for the test. onCreate must leave
 * exactly one default playlist and set up downloads, ads, Flurry and the slideshow provider.
 * Further checks cover opening URLs, launching settings, history capacity, the search builder,
 * manifest metadata and the version code. Others cover how ComponentRegistry maps base component
 * classes to manifest subclasses, and the locked state, including the mcc001 resource qualifier
 * under which ads and the adless app are off.
 */
package com.app.core;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import app.playlist.util.PlaylistUtil;
import app.slideshow.SlideShowContentProvider;

import com.ads.mopub.MoPubBannerAd;
import com.ads.services.flurry.FeatureExecutor;
import com.app.core.search.SearchQueryUriBuilder;
import com.app.core.search.SearchScope;
import com.app.core.search.VideoSearchQueryUriBuilder.LockedSearchQueryUriBuilder;
import com.app.core.unlock.UnlockManager;
import com.download.DownloadManager;
import com.download.DownloadService;
import com.flurry.android.FlurryAdSize;
import com.flurry.android.FlurryAds;
import com.shared.core.ads.AdManager;
import com.shared.core.platform.ComponentRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
public class MainApplicationTest {

    private final MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();

    @Test
    public void startMakesTheDefaultPlaylistOnceAndSetsUpDownloadsAdsFlurryAndSlideshows() {
        // Robolectric has already run onCreate, so the default playlist exists before this second
        // onCreate call, which must not add another.
        long defaultId = PlaylistUtil.getDefaultPlaylistId(app);
        assertNotEquals(0, defaultId);
        app.onCreate();
        try (Cursor playlists = PlaylistUtil.openCursorForPlaylistIdentifiersAndTitles(app)) {
            assertEquals(1, playlists.getCount());
            playlists.moveToFirst();
            // The only playlist keeps the id read before onCreate and is titled "Default".
            assertEquals(defaultId, playlists.getLong(0));
            assertEquals("Default", playlists.getString(1));
        }
        assertEquals(defaultId, PlaylistUtil.getDefaultPlaylistId(app));

        assertSame(app, DownloadManager.getInstance().getSettings());
        assertTrue(AdManager.getInstance().getBackend() instanceof MoPubBannerAd);
        assertTrue(FeatureExecutor.getInstance().isInitialized());
        assertTrue(FeatureExecutor.getInstance().isEnabled());
        FlurryAds.fetchAd(app, "start", null, FlurryAdSize.FULLSCREEN);
        shadowOf(getMainLooper()).idle();
        // Fetching the "start" space and idling the looper makes it ready, which shows Flurry ads
        // work after startup.
        assertTrue(FlurryAds.isAdReady("start"));
        Uri images = SlideShowContentProvider.getContentUri(app, SlideShowContentProvider.Image.class);
        try (Cursor cursor = app.getContentResolver().query(images, null, null, null, null)) {
            // The slideshow image table can be queried and starts empty.
            assertEquals(0, cursor.getCount());
        }
    }

    @Test
    public void applicationServices() {
        Uri page = Uri.parse("http://127.0.0.1/page");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // With checkActivities on, starting an activity no app can handle fails, so
        // openUrlInBrowserApp returns false until a browser is registered.
        shadowOf(app).checkActivities(true);
        assertFalse(app.openUrlInBrowserApp(activity, page.toString()));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new android.content.pm.ActivityInfo();
        browser.activityInfo.packageName = "org.browser";
        browser.activityInfo.name = "org.browser.Browser";
        // Registers a fake browser for the very intent the app builds, after which the URL opens
        // and the started intent carries the page.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                app.newIntentToOpenUriInBrowserApp(app, page), browser);
        assertTrue(app.openUrlInBrowserApp(activity, page.toString()));
        assertEquals(page, shadowOf(activity).getNextStartedActivity().getData());

        app.openUriInMainActivity(activity, page);
        Intent main = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals(Intent.ACTION_VIEW, main.getAction());
        assertEquals(page, main.getData());
        // The flags must equal SINGLE_TOP | CLEAR_TOP exactly; any additional flag fails this
        // check.
        assertEquals(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP, main.getFlags());

        SettingsActivity hideAd = Robolectric.buildActivity(SettingsActivity.class,
                app.createIntentToLaunchPreferencesActivity(SettingsActivity.TYPE_HIDE_AD)).setup().get();
        // The hide-ad settings screen offers the adless option but not history capacity.
        assertNull(hideAd.findPreference("historyCapacity"));
        assertNotNull(hideAd.findPreference("useAdlessApplication"));

        assertEquals(30, app.getHistoryCapacity());
        app.getPreferences().edit().putString("historyCapacity", "5").commit();
        // The default is 30. A stored "5" is reported as 10, while "50" is kept as 50.
        assertEquals(10, app.getHistoryCapacity());
        app.getPreferences().edit().putString("historyCapacity", "50").commit();
        assertEquals(50, app.getHistoryCapacity());

        SearchQueryUriBuilder search = app.newSearchQueryUriBuilder();
        // While locked, the search builder is the locked variant and its scope is Web.
        assertTrue(search instanceof LockedSearchQueryUriBuilder);
        assertEquals(SearchScope.Web, search.getScope());

        assertNull(app.getApplicationMetaData("channel"));
        Bundle metaData = new Bundle();
        metaData.putString("channel", "store");
        // Sets application metadata on the shadow's package info; getApplicationMetaData returns
        // null before this and the stored value after.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData = metaData;
        assertEquals("store", app.getApplicationMetaData("channel"));
        assertEquals(1, app.getCurrentVersionCode());
    }

    @Test
    public void manifestComponentsStandInForTheirBaseClassesWithinTheWhiteList() throws Exception {
        Intent intent = new Intent();
        // DownloadService is mapped to its manifest subclass AppDownloadService, while
        // MainActivity maps to itself.
        app.setIntentServiceClass(intent, DownloadService.class);
        assertEquals(AppDownloadService.class.getName(), intent.getComponent().getClassName());
        app.setIntentClass(intent, MainActivity.class);
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());

        ComponentRegistry limited = new ComponentRegistry();
        // With only names under common. allowed, DownloadService gets no entry; registering again
        // with an empty pattern array does add the mapping.
        limited.registerFromManifest(app, new Pattern[] {Pattern.compile("common\\..*")});
        assertNull(limited.lookup(DownloadService.class));
        limited.registerFromManifest(app, new Pattern[0]);
        assertSame(AppDownloadService.class, limited.lookup(DownloadService.class));
    }

    @Test
    public void theUnlockCheckStaysInForce() {
        UnlockManager unlock = UnlockManager.getInstance(app);
        assertFalse(unlock.isUnlocked());
        // Enabling and starting the unlock manager leaves the app locked and ads on.
        unlock.setEnabled(true);
        unlock.start();
        assertFalse(unlock.isUnlocked());
        assertTrue(app.isAdvertisementEnabled());
    }

    /** values-mcc001: ads are off until the app is unlocked, and no adless app is offered. */
    @Test
    @Config(qualifiers = "mcc001")
    public void whileLockedWithAdsDisabledUntilUnlockAdsAndTheAdlessAppAreOff() {
        assertFalse(app.isAdvertisementEnabled());
        // Under mcc001 the ad manager falls back to DefaultAdManagerBackend, shouldShow(null) is
        // false and Flurry features are disabled.
        assertTrue(AdManager.getInstance().getBackend() instanceof AdManager.DefaultAdManagerBackend);
        assertFalse(AdManager.getInstance().shouldShow(null));
        assertFalse(FeatureExecutor.getInstance().isEnabled());

        assertFalse(app.canOpenUriForAdlessApplication());
        // With no adless app on offer, opening it returns false and starts no activity, as the
        // last assertion confirms.
        assertFalse(app.openUriForAdlessApplication(app));
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class,
                app.createIntentToLaunchPreferencesActivity()).setup().get();
        // The default settings screen leaves out the adless preference.
        assertNull(settings.findPreference("useAdlessApplication"));
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
