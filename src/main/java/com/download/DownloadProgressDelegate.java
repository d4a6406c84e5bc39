package com.download;

/**
 * Receives byte-count updates of a running download.
 */
public interface DownloadProgressDelegate
{
    /**
     * DownloadManager forwards each update of a download to every registered delegate.
     */
    void downloadDidUpdate(Download download);
}
