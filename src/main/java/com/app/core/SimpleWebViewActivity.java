/*
 * Opens the URI that newIntent puts in the intent's data inside a full-screen WebView. Links open
 * in the same view.
 */
package com.app.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows the page of the intent's URI in a WebView; links open in the same view.
 */
public class SimpleWebViewActivity extends Activity {

    public static Intent newIntent(Context context, Uri uri) {
        Intent intent = new Intent(context, SimpleWebViewActivity.class);
        intent.setData(uri);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        // Without a WebViewClient, the WebView would hand link navigation to another app instead
        // of loading it here.
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        Uri uri = getIntent().getData();
        // An intent with no data leaves the WebView empty.
        if (uri != null) {
            webView.loadUrl(uri.toString());
        }
    }
}
