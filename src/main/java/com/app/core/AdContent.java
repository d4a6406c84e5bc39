package com.app.core;

import android.content.Context;
import android.net.Uri;

import com.download.Download;

/**
 * An advertised item: what it shows, where a click leads, and the download it offers.
 */
public interface AdContent {
    String getName();

    int getIcon();

    Uri getImageUri();

    /**
     * Where a click on the item leads, separate from getImageUri, which is what it shows.
     */
    Uri getClickUri();

    String getTitle();

    String getLocalFilename();

    long getSize();

    Download prepareDownload(Context context);
}
