package com.download;

import static com.download.DownloadTestSupport.awaitComplete;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.app.core.AppDownloadService;
import com.app.core.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** A DOWNLOAD intent to the launcher, with Android's part played: it creates the started service. */
@RunWith(RobolectricTestRunner.class)
public class StartDownloadTest
{
    private final DownloadTestSupport support = new DownloadTestSupport();

    @After
    public void stop()
    {
        support.stop();
    }

    @Test
    public void downloadIntentToMainActivityDownloadsTheFile() throws Exception
    {
        Intent intent = new Intent("DOWNLOAD", Uri.parse(support.url("/files/clip.mp4")));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        Intent service = shadowOf(activity).getNextStartedService();
        assertEquals(AppDownloadService.class.getName(), service.getComponent().getClassName());
        Robolectric.buildService(AppDownloadService.class, service).create().startCommand(0, 1);

        DownloadManager manager = DownloadManager.getInstance();
        assertSame(support.app, manager.getSettings());
        List<Download> downloads = manager.getDownloads();
        Download download = downloads.get(downloads.size() - 1);
        awaitComplete(download);
        assertEquals(4, download.getStatus());
        assertEquals("clip.mp4", download.getSavedFile().getName());
        assertEquals(DownloadTestSupport.LENGTH, download.getSavedFile().length());
        assertEquals(1, DownloadHistoryStore.open(support.app).getHistory().size());
        NotificationManager notifications =
            (NotificationManager) support.app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(notifications).getAllNotifications().size());
    }
}
