package com.download;

import java.util.Map;

/**
 * Receives history changes from the manager. deltaNewRecords carries the count of new records.
 */
public interface DownloadHistoryListener
{
    void downloadHistoryDidChange(long deltaNewRecords,
        Map<String, ?> userInfo);
}
