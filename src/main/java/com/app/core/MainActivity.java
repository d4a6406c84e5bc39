/*
 * Starts the download service, passes each intent to DownloadIntentHandler, starts push
 * registration and mirrors its own lifecycle callbacks to LifecycleDispatcher. It acts as
 * UrlBrowserFragment's delegate, turning entered URLs into SimpleWebViewActivity launches. It also
 * reports download errors as a toast.
 */
package com.app.core;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import com.app.core.browser.UrlBrowserFragment;
import com.app.core.resources.R;
import com.download.DownloadIntentHandler;
import com.download.DownloadManager;
import com.download.DownloadService;

import common.awssnspush.PlayServicesChecker;

/**
 * The launcher: shows the URL screen above the ad container, opens the URLs entered there in
 * SimpleWebViewActivity, and hands its intents to the download code.
 */
public class MainActivity extends FragmentActivity
        implements UrlBrowserFragment.DelegateProvider, UrlBrowserFragment.UrlDelegate,
        DownloadIntentHandler.DownloadErrorListener {

    private BaseApplication getApp() {
        return (BaseApplication) getApplication();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main__activity);
        // After recreation, the fragment manager restores UrlBrowserFragment itself; adding it
        // again would put a second copy in the container.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.main_container, new UrlBrowserFragment()).commit();
        }

        DownloadManager.getInstance().setEnabled(true);
        // The intent starts empty; the application's setIntentServiceClass decides which service
        // class DownloadService maps to before the service is started.
        Intent service = new Intent();
        getApp().setIntentServiceClass(service, DownloadService.class);
        startService(service);
        new DownloadIntentHandler(DownloadManager.getInstance(), this).handleIntent(getIntent());

        PlayServicesChecker.startRegistration(this);
        // Lifecycle event codes: 1 created, 2 destroyed, 3 started, 4 stopped, 5 resumed, 6 paused
        LifecycleDispatcher.getInstance().dispatch(this, 1);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent makes later getIntent calls return this intent instead of
        // the one that launched the activity.
        setIntent(intent);
        new DownloadIntentHandler(DownloadManager.getInstance(), this).handleIntent(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Each callback dispatches after calling super, so listeners see the activity once the
        // framework has finished that step.
        LifecycleDispatcher.getInstance().dispatch(this, 2);
    }

    @Override
    protected void onStart() {
        super.onStart();
        LifecycleDispatcher.getInstance().dispatch(this, 3);
    }

    @Override
    protected void onStop() {
        super.onStop();
        LifecycleDispatcher.getInstance().dispatch(this, 4);
    }

    @Override
    protected void onResume() {
        super.onResume();
        LifecycleDispatcher.getInstance().dispatch(this, 5);
    }

    @Override
    protected void onPause() {
        super.onPause();
        LifecycleDispatcher.getInstance().dispatch(this, 6);
    }

    @Override
    public UrlBrowserFragment.UrlDelegate getDelegate(UrlBrowserFragment fragment) {
        return this;
    }

    /**
     * A null URL opens the default start page.
     */
    @Override
    public void onUrlEntered(UrlBrowserFragment fragment, String url) {
        String target = url == null ? getApp().getDefaultWebViewStartupUrl() : url;
        getApp().openUriInSimpleWebViewActivity(this, Uri.parse(target));
    }

    @Override
    public void onError(DownloadIntentHandler.DownloadError error) {
        // The same message is shown whatever kind of error is reported.
        Toast.makeText(this, R.string.main__no_finder, Toast.LENGTH_LONG).show();
    }
}
