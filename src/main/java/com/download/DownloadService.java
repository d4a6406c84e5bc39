/*
 * Runs queued downloads from the shared DownloadManager with at most two running at once, and
 * reports each finished one through a notification and a toast when the settings allow it.
 * schedule pulls downloads from nextDownload until the running set is full or the queue is empty.
 * It is triggered by a start command, by the queue size reaching zero, by history changes for id 1
 * and by a download completing. onCreate registers the service as history observer, history
 * listener and queue listener, and onDestroy removes all three. Subclasses decide what gets
 * reported in notificationTupleForDownload.
 */
package com.download;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.Toast;

import java.util.HashSet;
import java.util.Map;

public abstract class DownloadService extends Service implements DownloadHistoryListener, DownloadHistoryObserver {

    public static String TAG = "DownloadService";

    /**
     * Returned from every onBind; the binder class declares no members.
     */
    private final DownloadBinder binder = new DownloadBinder();

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Android creates the service after the activity that starts it has queued its downloads.
        schedule();
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Downloads started by schedule and not yet seen complete; its size caps how many run at once.
     */
    private HashSet<Download> runningDownloads = new HashSet<Download>();

    /**
     * One shared id, so each new finished-download notification replaces the previous one.
     */
    static final int NOTIFICATION_ID_DID_FINISH = 1;

    private NotificationManager notificationManager;

    private DownloadManager.QueueEmptyListener queueEmptyListener;

    @Override
    public void onCreate() {
        this.notificationManager = (NotificationManager) this.getSystemService(NOTIFICATION_SERVICE);

        getDownloadManager().addHistoryObserver(DownloadService.this);
        // 1L is the history id whose changes trigger scheduling in downloadHistoryDidChange.
        getDownloadManager().addHistoryListener(DownloadService.this, 1L);

        queueEmptyListener = new DownloadManager.QueueEmptyListener() {
            @Override
            public void onQueueChanged(int queueSize) {
                if (queueSize == 0) {
                    DownloadService.this.schedule();
                }
            }
        };
        getDownloadManager().addQueueEmptyListener(queueEmptyListener);
    }

    @Override
    public void onDestroy() {
        getDownloadManager().removeHistoryObserver(DownloadService.this);
        getDownloadManager().removeHistoryListener(DownloadService.this);
        getDownloadManager().removeQueueEmptyListener(queueEmptyListener);
    }

    private DownloadManager getDownloadManager() {
        return DownloadManager.getInstance();
    }

    private int getConcurrency() {
        // Fixed at two, so schedule keeps at most two downloads in runningDownloads.
        return 2;
    }

    private void schedule() {
        // With one download running and three queued, the loop starts one more, stops at size 2
        // and leaves two queued.
        long max = getConcurrency();

        while (runningDownloads.size() < max) {
            Download download = getDownloadManager().nextDownload();

            if (download != null) {
                // runningDownloads is a HashSet, so this count depends on Download equality; the
                // entry is removed again only in downloadDidChangeStatus, which a download that
                // fails at once (no storage) calls from start(): so it is added first.
                runningDownloads.add(download);

                download.start();
            } else {
                break;
            }
        }
    }

    @Override
    public void downloadDidChangeStatus(Download download) {
        if (download.isComplete()) {
            // Removing the finished download frees a slot before schedule runs, so the next queued
            // download starts before the notification is posted.
            runningDownloads.remove(download);

            schedule();

            notifyDownloadFinished(download);
        }
    }

    @Override
    public void downloadHistoryDidChange(long id, Map<String, ?> properties) {
        // History changes under any other id are ignored.
        if (id == 1L) {
            schedule();
        }
    }

    protected NotificationManager getNotificationManager() {
        return this.notificationManager;
    }

    protected void notifyDownloadFinished(Download download) {
        NotificationManager manager = this.notificationManager;

        // Reporting is skipped when no NotificationManager was obtained in onCreate.
        if (manager == null) {
            return;
        }

        if (!getDownloadManager().getSettings().postsDownloadDidFinishNotification()) {
            Log.d(TAG, "notification is disabled");
            return;
        }

        NotificationTuple tuple = new NotificationTuple();

        tuple.contentText = download.getFileName();
        tuple.when = System.currentTimeMillis();

        // The subclass gets the prefilled tuple (file name as text, current time) and may fill it
        // in or replace it; returning null suppresses both the notification and the toast.
        NotificationTuple result = notificationTupleForDownload(download, tuple);

        if (result != null) {
            tuple = result;
        } else {
            return;
        }

        CharSequence toastText = tuple.toastText;
        Notification notification = tuple.notification;

        // Without an explicit toast text, one is built from content text and title, e.g. "a.mp4"
        // and "Done" give "a.mp4\nDone"; if either is null, no toast is shown.
        if ((toastText == null) && (tuple.contentText != null) && (tuple.contentTitle != null)) {
            toastText = tuple.contentText + "\n" + tuple.contentTitle;
        }

        // A notification supplied by the subclass is used as is; otherwise one is built from the
        // tuple fields.
        if (notification == null) {
            notification = buildNotification(tuple);
        }

        if (notification != null) {
            manager.notify(NOTIFICATION_ID_DID_FINISH, notification);
        }

        if (toastText != null) {
            Toast.makeText(getApplicationContext(), toastText, Toast.LENGTH_LONG).show();
        }
    }

    private Notification buildNotification(NotificationTuple tuple) {
        Notification notification;

        // Without an intent no notification is built, so only the toast, if any, appears.
        if (tuple.intent != null) {
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, tuple.intent, 0);

            notification = new NotificationCompat.Builder(getApplicationContext())
                .setSmallIcon(tuple.smallIcon)
                .setTicker(tuple.ticker)
                .setWhen(tuple.when)
                .setContentIntent(pendingIntent)
                .setContentTitle(tuple.contentTitle)
                .setContentText(tuple.contentText)
                .build();
        } else {
            notification = null;
        }
        return notification;
    }

    /**
     * Mutable carrier passed to and from the subclass: toastText and notification, when set, take
     * the place of the derived toast and the built notification; the other fields feed
     * buildNotification.
     */
    public static class NotificationTuple {
        public CharSequence toastText;
        public Notification notification;

        public long when;
        public Intent intent;
        public int smallIcon;
        public CharSequence contentTitle;
        public CharSequence contentText;
        public CharSequence ticker;
    }

    /**
     * Must return the tuple to use, either the one passed in after filling it or a new one, or
     * null to report nothing for this download.
     */
    protected abstract NotificationTuple notificationTupleForDownload(Download download, NotificationTuple tuple);

    public class DownloadBinder extends Binder {

    }
}
