/*
 * Runs downloads against the local server with the application's download service and checks how
 * they are scheduled, reported and ended. Downloads held by the gate show the limit of two running
 * at once and a single notification that opens a saved file. Other downloads show the error code
 * each failure leaves, a cancel taking effect before the first progress, and a destroyed service
 * being released.
 */
package com.download;

import static com.download.DownloadTestSupport.await;
import static com.download.DownloadTestSupport.awaitComplete;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;

import com.app.core.AppDownloadService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DownloadServiceTest
{
    private final DownloadTestSupport support = new DownloadTestSupport();
    private final DownloadManager manager = support.newManager();

    public DownloadServiceTest()
    {
        Robolectric.buildService(AppDownloadService.class).create();
    }

    @After
    public void stop()
    {
        support.stop();
    }

    private Download add(String pathAndQuery, String contentType)
    {
        Download download = new Download(Uri.parse(support.url(pathAndQuery)), null,
            "Movies", contentType, null);
        manager.add(download);
        return download;
    }

    @Test
    public void takesTwoAtATimeAndNotifiesWithTheFileToOpen() throws Exception
    {
        List<Download> downloads = Arrays.asList(add("/a.mp4?wait", "video/mp4"),
            add("/b.mp4?wait", "video/*"), add("/c.mp4?wait", null));
        // Waiting for two requests and then a further 200 ms shows that the third does not start
        // while two are held; it stays at status 1.
        await(() -> support.requests.get() == 2);
        Thread.sleep(200);
        assertEquals(2, support.requests.get());
        assertEquals(1, downloads.get(2).getStatus());

        support.gate.countDown();
        awaitComplete(downloads.toArray(new Download[0]));
        assertEquals(3, support.requests.get());
        NotificationManager notificationManager = (NotificationManager)
            support.app.getSystemService(Context.NOTIFICATION_SERVICE);
        ShadowNotificationManager notifications = shadowOf(notificationManager);
        // Three finished downloads yield one notification, whose open intent points at one of the
        // saved files.
        assertEquals(1, notifications.size());
        Notification notification = notifications.getAllNotifications().get(0);
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        boolean opensOne = false;
        for (Download d : downloads)
        {
            assertEquals(4, d.getStatus());
            opensOne |= Uri.fromFile(d.getSavedFile()).equals(open.getData());
        }
        assertTrue(opensOne);

        notificationManager.cancelAll();
        // With postsNotification off, a further finished download posts nothing.
        support.app.getPreferences().edit().putBoolean("postsNotification", false).commit();
        awaitComplete(add("/d.mp4", null));
        assertEquals(0, notifications.size());
    }

    @Test
    public void failuresEndWithTheirErrorCode() throws Exception
    {
        // Downloads added while storage is removed end with error code 5, even though storage is
        // mounted again before they are awaited.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        Download noStorage = add("/a.mp4", null);
        Download noStorageEither = add("/b.mp4", null);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Download payment = add("/c.mp4?status=402", null);
        Download missing = add("/d.mp4?status=404", null);
        Download wrongType = add("/e.mp3?type=text/html", "audio/*");
        Download rightType = add("/f.mp3?type=audio/mpeg;%20charset=x", "audio/*");
        awaitComplete(noStorage, noStorageEither, payment, missing, wrongType, rightType);

        assertEquals(5, noStorage.getErrorCode());
        assertEquals(5, noStorageEither.getErrorCode());
        assertEquals(6, payment.getErrorCode());
        assertEquals(1, missing.getErrorCode());
        assertEquals(1, wrongType.getErrorCode());
        assertEquals(5, wrongType.getStatus());
        assertEquals(4, rightType.getStatus());
        assertNotNull(rightType.getSavedFile());
    }

    @Test
    public void cancelBeforeTheFirstProgressStopsTheFetch() throws Exception
    {
        Download download = add("/a.mp4?wait", null);
        assertEquals(1, download.getStatus());
        assertTrue(download.cancel());
        support.gate.countDown();
        awaitComplete(download);
        // The pause and idle give any late progress from the released fetch time to arrive on the
        // main looper; the status must still be 5, with the cancel's error code 3.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(5, download.getStatus());
        assertEquals(3, download.getErrorCode());
    }

    @Test
    public void theManagerLetsADestroyedServiceGo() throws Exception
    {
        WeakReference<AppDownloadService> service = new WeakReference<AppDownloadService>(
            Robolectric.buildService(AppDownloadService.class).create().destroy().get());
        // Repeated collection gives the weak reference up to 20 chances to clear; it clears only
        // if nothing still holds the destroyed service.
        for (int i = 0; i < 20 && service.get() != null; ++i)
        {
            System.gc();
            Thread.sleep(10);
        }
        assertNull(service.get());
    }
}
