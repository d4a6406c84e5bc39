package com.common.media;

import android.net.Uri;

/**
 * A saved file that a MediaHandler can open.
 */
public interface MediaItem
{
    String getFileName();
    /**
     * May be null; DefaultMediaHandler then guesses the type from the file name.
     */
    String getContentType();
    /** The folder type the item was saved under, e.g. "Music" or "Downloads". */
    String getMediaType();
    Uri getSavedUri();
}
