/*
 * Sets up process-wide services when the app starts and then acts as the shared hub that
 * activities reach through getApplication(). onCreate installs the AppFeatures instance first,
 * then registers component classes, wires the ad manager, starts unlock and analytics, and builds
 * the DownloadManager with this object as its settings source. A history observer on the download
 * manager passes each download status change to addDownloadToPlaylist, which imports finished
 * videos and appends them to a playlist. Preference changes reset the cached history capacity, and
 * the intent helpers map requested activity and service classes through IntentClassResolver before
 * targeting them.
 */
package com.app.core;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;

import app.playlist.util.LocalVideoManager;
import app.playlist.util.LocalVideoManager.ImportCompletionHandler;
import app.playlist.util.PlaylistUtil;
import app.slideshow.SlideShowContentProvider;

import com.ads.mopub.MoPubBannerAd;
import com.ads.services.flurry.FeatureExecutor;
import com.app.core.adcolony.AdColonyBridge;
import com.download.Download;
import com.download.DownloadHistoryObserver;
import com.download.DownloadManager;
import com.download.DownloadProgressDelegate;
import com.download.DownloadSettings;
import com.app.core.resources.R;
import com.app.core.search.SearchQueryUriBuilder;
import com.app.core.search.SearchScope;
import com.app.core.search.VideoSearchQueryUriBuilder;
import com.app.core.search.VideoSearchQueryUriBuilder.LockedSearchQueryUriBuilder;
import com.app.core.startup.AppInitializer;
import com.app.core.unlock.UnlockManager;
import com.shared.bookmark.BookmarkStore;
import com.shared.bookmark.BookmarkStoreException;
import com.shared.core.SerialUITaskQueue;
import com.shared.core.ads.AdManager;
import com.shared.core.ads.AdManager.AdFilter;
import com.shared.core.ads.AdManager.AdManagerBackend;
import com.shared.core.ads.AdManager.AdViewContainerAware;
import com.shared.core.ads.AdManager.DefaultAdManagerBackend;
import com.shared.core.platform.ComponentRegistry;
import com.shared.core.platform.analytics.AnalyticsConfig;
import com.shared.core.platform.mediator.MediatorWebUtil;
import com.shared.core.platform.mediator.MediatorWebUtil.MediatorConfig;
import com.common.media.MediaHandler;
import com.common.media.MediaHandler.DefaultMediaHandler;
import com.flurry.android.FlurryAgent;

import java.util.Locale;
import java.util.regex.Pattern;

/**
 * Subclasses supply the class map type, log tag, feature-unlock setup and video-source setup; the
 * class itself is the DownloadSettings the download manager reads for notifications, history size,
 * media handler and user agent.
 */
public abstract class BaseApplication
        extends Application 
        implements OnSharedPreferenceChangeListener, DownloadSettings
{
    public static String TAG = "MultiClip"; // Is fixed in runtime
    
    /**
     * Cached ad on/off decision with an expiry time; null means no cached decision, and
     * isAdvertisementEnabled_default treats null or expired as enabled.
     */
    private AdvertisementState advertisementEnabledState;
    private UriCollection uriCollection;
    /**
     * Cached historyCapacity preference; any value of zero or below means not yet read, and
     * getHistoryCapacity reloads it then.
     */
    private int historyCapacity;
    private BookmarkStore bookmarkStore;
    private FeatureExecutor featureExector;
    private MediatorWebUtil mediatorWebUtil;
    /**
     * Created with the object itself, so it is available even before onCreate runs.
     */
    private SerialUITaskQueue serialUITaskQueue = new SerialUITaskQueue();

    /**
     * Assigned in onCreate, so getDownloadProgressDelegateProxy returns null before that.
     */
    private DownloadManager downloadManager;

    public enum AppType {
        Standard,
        Clipbox,
        Clipper,
    }

    /**
     * Reads the type from AppFeatures, so it depends on onCreate having installed that instance.
     */
    protected final AppType getApplicationType() {
        return AppFeatures.getInstance().getAppType();
    }

    public String getDefaultWebViewStartupUrl() {
        return "http://google.com";
    }
    
    /**
     * This is the answer the ad filter uses; it delegates to AppFeatures, whose default instance
     * calls back into isAdvertisementEnabled_default.
     */
    public boolean isAdvertisementEnabled() {
        return AppFeatures.getInstance().isAdvertisementEnabled();
    }
    
    /**
     * When the disable_ads_until_unlocked resource is true and the app is still locked, ads are
     * off. Otherwise ads stay on unless canHideAdvertisements is true and a cached state has not
     * expired. For example, with expiresAt 1000 and now 900 the cached flag is returned, while at
     * now 1001 the answer falls back to true. canHideAdvertisements returns false here, so the
     * cache only matters in subclasses that override it.
     */
    protected boolean isAdvertisementEnabled_default() {
        if (getResources().getBoolean(R.bool.disable_ads_until_unlocked)) {
            if (!isUnlocked()) {
                return false;
            }
        }
        if (canHideAdvertisements()) {
            long now = System.currentTimeMillis();
            if (advertisementEnabledState == null || now > advertisementEnabledState.expiresAt) {
                return true;
            } else {
                return advertisementEnabledState.enabled;
            }
        }
        
        return true;
    }

    protected abstract Class<? extends ComponentClassMap> getClassMapClass();

    /**
     * Manifest registrations run first, then the subclass's class map registers its classes into
     * the same registry.
     */
    protected final void setupComponentClassMap() {
        setupComponentClassMapWithApplicationManifest();
        registerComponentClassMappings(ComponentRegistry.getInstance());
    }

    protected void setupComponentClassMapWithApplicationManifest() {
        setupComponentClassMapWithApplicationManifest(new Pattern[0]);
    }

    /**
     * Registers the components declared in the manifest, filtered by the given patterns; a failed
     * package lookup is only logged, so startup carries on.
     */
    protected final void setupComponentClassMapWithApplicationManifest(Pattern[] whiteList) {
        try {
            ComponentRegistry.getInstance().registerFromManifest(getApplicationContext(), whiteList);
        } catch (NameNotFoundException e) {
            Log.w(getClass().getSimpleName(), e);
        }
    }

    /**
     * Instantiates the subclass's class map through its no-argument constructor and lets it add
     * its classes to the registry.
     */
    protected void registerComponentClassMappings(ComponentRegistry registry) {
        Class<? extends ComponentClassMap> classMapClass = getClassMapClass();
        ComponentClassMap instance = null;

        try {
            instance = classMapClass.newInstance();
        } catch (Exception e) {
            Log.w(TAG, e);
        }
        instance.registerClasses(registry);
    }

    /**
     * The anonymous check routes the AppFeatures ad decision back to
     * isAdvertisementEnabled_default; subclasses may return a different AppFeatures.
     */
    protected AppFeatures createAppFeaturesInstance() {
        return new AppFeatures(this,
                new AppFeatures.AdvertisementCheck() {
                    @Override
                    public boolean isAdvertisementEnabled() {
                        return isAdvertisementEnabled_default();
                    }
                });
    }
    
    protected abstract void initFeaturesUnlock();

    @Override
    public void onCreate() {
        // AppFeatures is set before anything else because setupAdManager, the unlock start-up and
        // getApplicationType all read it.
        AppFeatures.setInstance(createAppFeaturesInstance());
        super.onCreate();

        setupComponentClassMap();
        setupAdManager();

        // Unlock is either enabled at once or, when pending, handed to the unlock manager to
        // start.
        if (AppFeatures.getInstance().isUnlockEnabled()) {
            UnlockManager.getInstance(getApplicationContext()).setEnabled(true);
        } else if (AppFeatures.getInstance().isUnlockPending()) {
            UnlockManager.getInstance(getApplicationContext()).start();
        }

        initFeaturesUnlock();

        // The Flurry agent is initialised only when analytics is on and, after the key from
        // resources is stored, the config reports Flurry enabled.
        if (AnalyticsConfig.getInstance().isAnalyticsEnabled()) {
            AnalyticsConfig.getInstance().setFlurryApiKey(getString(R.string.flurry_api_key));
            if (AnalyticsConfig.getInstance().isFlurryEnabled()) {
                FlurryAgent.init(getApplicationContext(), AnalyticsConfig.getInstance().getFlurryApiKey());
            }
        }

        AppInitializer.initialize(getApplicationContext());

        SlideShowContentProvider.initialize(getApplicationContext());

        // The log tag changes only here and is then copied into Download and LogConfig, so their
        // logs share it; anything logged earlier in onCreate uses the previous value.
        TAG = getLogTag();
        featureExector = createFeatureExecutor();

        Download.logTag = TAG;
        LogConfig.TAG = TAG;

        downloadManager = new DownloadManager(this);

        // The manager is created disabled and receives this object as its settings before
        // initialize runs, so the settings are in place during initialisation.
        downloadManager.setEnabled(false);
        downloadManager.setSettings(this);
        downloadManager.initialize();

        // Makes sure a default playlist exists before the history observer is registered.
        setupPlaylist();
        downloadManager.addHistoryObserver(new DownloadHistoryObserver() {
            @Override
            public void downloadDidChangeStatus(Download download) {
                addDownloadToPlaylist(download);
            }
        });

        // Listens for preference changes so that a new historyCapacity value is picked up.
        PreferenceManager.getDefaultSharedPreferences(this)
                .registerOnSharedPreferenceChangeListener(this);
    }

    protected abstract String getLogTag();

    protected void initPush() {
    }

    public boolean shouldSupportPointSystemV2() {
        return false;
    }

    protected void initUpdateChecker() {
    }

    protected void initPullNotification() {
    }

    public SerialUITaskQueue getSerialUITaskQueue() {
        return serialUITaskQueue;
    }

    public void checkForUpdate(Context context) {
        if (AppFeatures.getInstance().shouldCheckForUpdate()) {
        }
    }

    public void pullNotification(Context context) {
    }

    /**
     * A stored default playlist id of 0 means none exists; a playlist named Default is then
     * created and its returned id is saved.
     */
    private void setupPlaylist() {
        if (PlaylistUtil.getDefaultPlaylistId(getApplicationContext()) == 0) {
            PlaylistUtil.setDefaultPlaylistId(getApplicationContext(),
                        PlaylistUtil.create(getApplicationContext(), "Default")
                );
        }
    }

    /**
     * A finished video download is imported into the video cache and added to the playlist that
     * the settings choose; imports run one at a time, so the videos keep the order they finished in.
     */
    private void addDownloadToPlaylist(Download download) {
        final long playlistId = PlaylistUtil.getPlaylistToAddDownloads(getApplicationContext());
        String type = download.getContentType();
        // Anything other than a status of 4, a set target playlist (0 means none) and a video MIME
        // type such as video/mp4 is ignored.
        if (download.getStatus() != 4 || playlistId == 0 || type == null || !type.startsWith("video/")) {
            return;
        }
        // The playlist id is read when the download changes status and captured by the handler, so
        // a settings change during the import does not redirect the video.
        LocalVideoManager.getInstance().newVideo(download.getSavedFile(), type)
                .register(getApplicationContext(), AsyncTask.SERIAL_EXECUTOR, new ImportCompletionHandler() {
                    @Override
                    public void onImportComplete(long cacheId) {
                        PlaylistUtil.addVideos(getApplicationContext(), playlistId, new long[] { cacheId });
                    }
                });
    }

    /**
     * Falls back to a default backend when getAdManagerBackend returns null. The filter calls
     * isAdvertisementEnabled each time a place is checked, so later changes to the ad state take
     * effect without rebuilding anything. Lifecycle events reach the ad manager and the AdColony
     * bridge through the shared LifecycleDispatcher.
     */
    protected void setupAdManager() {
        AdManagerBackend backend = getAdManagerBackend();
        if (backend == null) {
            backend = new DefaultAdManagerBackend();
        }

        AdManager adManager = AdManager.getInstance();
        adManager.setBackend(backend);

        // A backend that also manages an ad view container is registered in that role as well.
        if (backend instanceof AdViewContainerAware) {
            adManager.setContainerAware((AdViewContainerAware) backend);
        }

        adManager.setFilter(new AdFilter() {
            @Override
            public boolean shouldShow(Object place) {
                return BaseApplication.this.isAdvertisementEnabled();
            }
        });
        
        LifecycleDispatcher.getInstance()
                .addListener(new AdManagerLifecycleAdapter(adManager));

        AdColonyBridge.registerLifecycle(LifecycleDispatcher.getInstance());
    }

    /**
     * Returns a MoPub banner backend only when ads are enabled at this moment and the mediation id
     * resource is non-empty; otherwise it returns null, which makes setupAdManager use the default
     * backend.
     */
    protected AdManagerBackend getAdManagerBackend() {
        AdManagerBackend backend = null;

        if (isAdvertisementEnabled()) {
            String id = getString(R.string.mopub_mediation_id);

            if (!TextUtils.isEmpty(id)) {
                backend = new MoPubBannerAd(id, R.id.adViewContainer);
            }
        }
        return backend;
    }

    /**
     * Setting the cache to -1 makes the next getHistoryCapacity call re-read and clamp the
     * preference.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
        Log.d(TAG, "onSharedPreferenceChanged: " + key);
        if ("historyCapacity".equals(key)) {
            historyCapacity = -1;
        }
    }

    /**
     * Closes the bookmark store if one was set; a close failure is only logged.
     */
    @Override
    public void onTerminate() {
        super.onTerminate();
        if (bookmarkStore != null) {
            try {
                bookmarkStore.close();
            } catch (BookmarkStoreException e) {
                Log.w(TAG, e);
            }
        }
    }

    /**
     * The download manager itself serves as the progress delegate.
     */
    public DownloadProgressDelegate getDownloadProgressDelegateProxy() {
        return downloadManager;
    }

    /**
     * Created on the first request and reused afterwards.
     */
    public UriCollection getUriCollection() {
        if (uriCollection == null) {
            uriCollection = new UriCollection(getApplicationContext());
        }
        return uriCollection;
    }
    
    /**
     * Returns the manifest's application meta-data bundle, or null if the package lookup fails or
     * no meta-data is declared.
     */
    private Bundle getApplicationMetaData() {
        PackageManager pm = getPackageManager();
        try {
            ApplicationInfo ai = pm.getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            return ai.metaData;
        } catch (NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }
    
    /**
     * Returns null when there is no bundle or the bundle has no string under that name.
     */
    public String getApplicationMetaData(String name) {
        Bundle metaData = getApplicationMetaData();
        if (metaData == null) {
            return null;
        } else {
            return metaData.getString(name);
        }
    }
    
    /**
     * Any package name that begins with "test." counts as a development build.
     */
    public boolean isDevelopmentEnvironment() {
        return getPackageName().startsWith("test.");
    }

    /**
     * The requested class is mapped through IntentClassResolver, so the intent may target a
     * different class than the one passed in.
     */
    public void setIntentClass(Intent intent, Class<? extends Activity> clazz) {
        intent.setClass(getApplicationContext(), IntentClassResolver.getActivityClass(clazz));
    }
    
    public void setIntentServiceClass(Intent intent, Class<? extends Service> clazz) {
        intent.setClass(getApplicationContext(), IntentClassResolver.getServiceClass(clazz));
    }
    
    @Override
    public MediaHandler getMediaHandler() {
        return new DefaultMediaHandler();
    }
    
    @Override
    public String getUserAgent() {
        return null;
    }

    public SharedPreferences getPreferences() {
        return PreferenceManager.getDefaultSharedPreferences(this);
    }

    public Intent createIntentToLaunchPreferencesActivity() {
        return createIntentToLaunchPreferencesActivity(SettingsActivity.TYPE_NORMAL);
    }

    public Intent createIntentToLaunchPreferencesActivity(int type) {
        Intent intent = new Intent();
        setIntentClass(intent, SettingsActivity.class);
        intent.putExtra(SettingsActivity.EXTRA_TYPE, type);
        return intent;
    }

    /**
     * Returns 0 when the package lookup fails.
     */
    public int getCurrentVersionCode() {
        int code = 0;
        try {
            code = getPackageManager().
                    getPackageInfo(this.getPackageName(), 0).versionCode;
        } catch (NameNotFoundException e) {
        }
        return code;
    }
    
    @Override
    public boolean postsDownloadDidFinishNotification() {
        return getPreferences().getBoolean("postsNotification", true);
    }
    
    /**
     * Reads the string preference on demand, parses it and clamps it to at least 10; for example,
     * a stored 5 gives 10, and the default 30 gives 30. The result is cached until a preference
     * change resets it.
     */
    @Override
    public int getHistoryCapacity() {
        if (historyCapacity <= 0) {
            historyCapacity = Math.max(10, 
                    Integer.parseInt(getPreferences().getString("historyCapacity", "30")));
        }
        return historyCapacity;
    }
    
    public void openUrlInMainActivity(Activity activity, String strUri) {
        Uri uri = Uri.parse(strUri);
        openUriInMainActivity(activity, uri);
    }

    /**
     * Combining SINGLE_TOP with CLEAR_TOP brings an existing main activity to the front, removes
     * the activities above it and delivers the URI to that activity instead of stacking a new
     * copy.
     */
    public void openUriInMainActivity(Activity activity, Uri uri) {
        Intent main = new Intent();
        main.setPackage(getPackageName());
        main.setData(uri);
        main.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP |
                Intent.FLAG_ACTIVITY_CLEAR_TOP);
        main.setAction(Intent.ACTION_VIEW);
        setIntentClass(main, MainActivity.class);
        activity.startActivity(main);
    }

    /**
     * The BROWSABLE category limits matches to activities that accept links opened from a browser.
     */
    public Intent newIntentToOpenUriInBrowserApp(Context context, Uri uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        return intent;
    }

    public boolean openUrlInBrowserApp(Context context, String url) {
        return openUriInBrowserApp(context, Uri.parse(url));
    }

    /**
     * Returns false instead of throwing when no installed activity can handle the URI.
     */
    public boolean openUriInBrowserApp(Context context, Uri uri) {
        try {
            context.startActivity(newIntentToOpenUriInBrowserApp(context, uri));
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }

    public boolean openUriInBrowserApp(Fragment fragment, Uri uri) {
        try {
            fragment.startActivity(newIntentToOpenUriInBrowserApp(fragment.getActivity(), uri));
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }

    public Intent newIntentToOpenUriInSimpleWebViewActivity(Context context, Uri uri) {
        return SimpleWebViewActivity.newIntent(context, uri);
    }

    public void openUriInSimpleWebViewActivity(Activity activity, Uri uri) {
        activity.startActivity(newIntentToOpenUriInSimpleWebViewActivity(activity, uri));
    }

    public void openUriInSimpleWebViewActivity(Fragment fragment, Uri uri) {
        fragment.startActivity(newIntentToOpenUriInSimpleWebViewActivity(fragment.getActivity(), uri));
    }

    public BookmarkStore getBookmarkStore() {
        return bookmarkStore;
    }

    public void setBookmarkStore(BookmarkStore bookmarkStore) {
        this.bookmarkStore = bookmarkStore;
    }
    
    public FeatureExecutor getFeatureExecutor() {
        return featureExector;
    }

    protected FeatureExecutor createFeatureExecutor() {
        return new DefaultFeatureExecutor();
    }

    /**
     * True for every default language except Japanese.
     */
    public boolean showsTapjoyInsteadBead() {
        return !Locale.getDefault().getLanguage().equals("ja");
    }

    private boolean isUnlocked() {
        return UnlockManager.getInstance(this).isUnlocked();
    }

    /**
     * True only below API level 11, Honeycomb.
     */
    public boolean shouldUseSillyTopActivity() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB;
    }
    
    /**
     * Clipper apps and locked apps get the locked builder, all others the video builder; the scope
     * comes from getDefaultSearchScope.
     */
    public SearchQueryUriBuilder newSearchQueryUriBuilder() {
        return (getApplicationType() == AppType.Clipper || !isUnlocked() ? 
            new LockedSearchQueryUriBuilder() : new VideoSearchQueryUriBuilder())
            .withScope(getDefaultSearchScope());
    }

    /**
     * Clipper always searches Video; the other types search Video once unlocked and Web while
     * still locked.
     */
    private SearchScope getDefaultSearchScope() {
        return getApplicationType() == AppType.Clipper ? 
            SearchScope.Video : 
            isUnlocked() ? 
            SearchScope.Video : 
            SearchScope.Web;
    }
    
    public boolean canHideAdvertisements() {
        return false;
    }

    /**
     * Clearing the cache makes isAdvertisementEnabled_default return its uncached result.
     */
    public void flushAdvertisementEnabled() {
        advertisementEnabledState = null;
    }
    
    public boolean canOpenUriForAdlessApplication() {
        return AppFeatures.getInstance().isAdlessAppAvailable();
    }
    
    /**
     * Returns false without launching anything when the adless_app_uri resource is empty;
     * otherwise it returns the result of opening the URI in a browser.
     */
    public boolean openUriForAdlessApplication(Context context) {
        String uri = getString(R.string.adless_app_uri);
        if (TextUtils.isEmpty(uri)) {
            return false;
        }
        return openUrlInBrowserApp(context, uri);
    }
   
    /**
     * Builds the recipe that SettingsActivity reads; only useAdlessApp is set here, so
     * preferenceResourceIds stays empty unless a subclass fills it.
     */
    public SettingsActivity.PreferenceRecipe getSettingActivityPreferencesRecipe() {
        SettingsActivity.PreferenceRecipe recipe = new SettingsActivity.PreferenceRecipe();
        if (canOpenUriForAdlessApplication()) {
            recipe.useAdlessApp = true;
        }
        return recipe;
    }

    public abstract void performExtraSetupForVideoSources();

    public void presentTapjoyOfferWall(Activity activity) {
    }

    public String getGoogleAccount() {
        return "";
    }

    /**
     * Built on the first call from the mediator string resources and cached after that.
     */
    public MediatorWebUtil getMediatorWebUtil() {
        if (mediatorWebUtil == null) {
            MediatorConfig config = new MediatorConfig();
            config.host = getString(R.string.mediator_host);
            config.webCode = getString(R.string.mediator_web_code);
            config.moreAppsPageName = getString(R.string.mediator_more_apps_page_name);
            mediatorWebUtil = new MediatorWebUtil(getApplicationContext(), config);
        }
        return mediatorWebUtil;
    }

    /**
     * Pairs a cached ad flag with its expiry in epoch milliseconds, which is compared against
     * System.currentTimeMillis.
     */
    private static class AdvertisementState {
        boolean enabled;
        long expiresAt;
    }
}
