package com.download;

import java.util.Map;

/**
 * Receives history changes from the manager, with the id that the listener was added with.
 */
public interface DownloadHistoryListener
{
    void downloadHistoryDidChange(long id,
        Map<String, ?> userInfo);
}
