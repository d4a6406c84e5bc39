package com.download;

/**
 * Receives status changes of a download; a complete download has status 4 or 5.
 */
public interface DownloadHistoryObserver
{
    /**
     * DownloadManager calls this after an ended download has been saved to the history store.
     */
    void downloadDidChangeStatus(Download download);
}
