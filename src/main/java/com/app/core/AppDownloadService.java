package com.app.core;

import android.content.Intent;

import com.app.core.resources.R;
import com.common.media.MediaHandler;
import com.download.Download;
import com.download.DownloadManager;
import com.download.DownloadService;

/**
 * The app's download service: a finished download's notification opens the saved file through
 * the settings' media handler. A failed download posts nothing; the download list shows it.
 */
public class AppDownloadService extends DownloadService {

    @Override
    protected NotificationTuple notificationTupleForDownload(Download download, NotificationTuple tuple) {
        // Only status 4 gets a notification. Returning null posts none.
        if (download.getStatus() != 4) {
            return null;
        }
        MediaHandler handler = DownloadManager.getInstance().getSettings().getMediaHandler();
        // Without a media handler the notification has no intent, so tapping it opens nothing.
        Intent intent = handler == null ? null : handler.createOpenIntent(download);

        tuple.intent = intent;
        tuple.smallIcon = android.R.drawable.stat_sys_download_done;
        tuple.contentTitle = getString(R.string.dl_notification_completed);
        // The ticker repeats the title.
        tuple.ticker = tuple.contentTitle;
        return tuple;
    }
}
