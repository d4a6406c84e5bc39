package com.common.util.finder;

import android.net.Uri;

/**
 * A finder's answer: the URI to fetch (null when nothing was found) and, if known, a file name
 * and a title.
 */
public class FindResult
{
    /**
     * Null when nothing was found; fileName and title may be null when they are not known.
     */
    private final Uri uri;
    private final String fileName;
    private final String title;

    public FindResult(Uri uri, String fileName, String title)
    {
        this.uri = uri;
        this.fileName = fileName;
        this.title = title;
    }

    public Uri getUri()
    {
        return uri;
    }

    public String getFileName()
    {
        return fileName;
    }

    public String getTitle()
    {
        return title;
    }
}
