/*
 * Drives downloads through the launcher activity under Robolectric, and plays Android's part by
 * building the service that the activity started. The first test sends the DOWNLOAD intent at
 * launch and then checks the finished download: its saved file and length, that no open descriptor
 * still points at that file, one history entry and one notification. The second test keeps one
 * activity running and feeds it intents through newIntent. The download helper waits for each
 * download and then for the default playlist, read through the video cache content provider, to
 * reach an expected size. The shared DownloadTestSupport is stopped after every test, failing or
 * not.
 */
package com.download;

import static com.download.DownloadTestSupport.await;
import static com.download.DownloadTestSupport.awaitComplete;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import app.playlist.provider.VideoCacheContentProvider;
import app.playlist.provider.VideoCacheContentProvider.Contract;
import app.playlist.util.PlaylistUtil;

import com.app.core.AppDownloadService;
import com.app.core.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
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
        // Robolectric runs no service on its own: the activity shadow only records the
        // startService intent, so the test checks its component and builds the service from it.
        Intent service = shadowOf(activity).getNextStartedService();
        assertEquals(AppDownloadService.class.getName(), service.getComponent().getClassName());
        Robolectric.buildService(AppDownloadService.class, service).create().startCommand(0, 1);

        DownloadManager manager = DownloadManager.getInstance();
        // The manager singleton must hold the test's own application as its settings.
        assertSame(support.app, manager.getSettings());
        List<Download> downloads = manager.getDownloads();
        // The last entry is taken as the download this intent added.
        Download download = downloads.get(downloads.size() - 1);
        awaitComplete(download);
        assertEquals(4, download.getStatus());
        assertEquals("clip.mp4", download.getSavedFile().getName());
        assertEquals(DownloadTestSupport.LENGTH, download.getSavedFile().length());
        // /proc/self/fd lists the process's open descriptors as links, and getCanonicalPath
        // resolves each one, so an equal path means the saved file is still held open after
        // completion.
        for (File fd : new File("/proc/self/fd").listFiles())
        {
            assertNotEquals(download.getSavedFile().getCanonicalPath(), fd.getCanonicalPath());
        }
        assertEquals(1, DownloadHistoryStore.open(support.app).getHistory().size());
        NotificationManager notifications =
            (NotificationManager) support.app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(notifications).getAllNotifications().size());
    }

    /** The default playlist's videos as "title size", in play order. */
    private List<String> defaultPlaylist()
    {
        List<String> rows = new ArrayList<String>();
        // The query keeps only rows of the default playlist's id and sorts them by play_order, so
        // list order is play order; try-with-resources closes the cursor.
        try (Cursor c = support.app.getContentResolver().query(
            VideoCacheContentProvider.getContentUri(support.app, Contract.Playlists.Members.CONTENT_URI),
            new String[] {"video_cache_title", "video_cache_filesize"}, "playlist_id = ?",
            new String[] {String.valueOf(PlaylistUtil.getDefaultPlaylistId(support.app))}, "play_order"))
        {
            while (c.moveToNext())
            {
                // Each row becomes title and size joined by one space, for example "one.mp4
                // 20000".
                rows.add(c.getString(0) + " " + c.getLong(1));
            }
        }
        return rows;
    }

    /** A DOWNLOAD intent to the running MainActivity; waits for the download and for the playlist's size. */
    private void download(ActivityController<MainActivity> main, String pathAndQuery, String type,
        int playlistSize) throws Exception
    {
        Intent intent = new Intent("DOWNLOAD");
        intent.setDataAndType(Uri.parse(support.url(pathAndQuery)), type);
        main.newIntent(intent);
        List<Download> downloads = DownloadManager.getInstance().getDownloads();
        // The newest download is taken to be the one this intent started; the playlist wait
        // follows it, so the next step starts only once the expected number of rows is there.
        awaitComplete(downloads.get(downloads.size() - 1));
        await(() -> defaultPlaylist().size() == playlistSize);
    }

    /** An import queued by a download that should add nothing would come before the last video's. */
    @Test
    public void finishedVideoDownloadsGoIntoTheDefaultPlaylist() throws Exception
    {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // setup() has the activity start the service, and the service is built from that recorded
        // intent before any newIntent call.
        Robolectric.buildService(AppDownloadService.class, shadowOf(main.get()).getNextStartedService())
            .create().startCommand(0, 1);
        download(main, "/one.mp4", "video/mp4", 1);
        download(main, "/two.mp4", "video/mp4", 2);
        // Neither the image nor the download answered with status 500 may add a row, so the
        // expected size stays at 2.
        download(main, "/photo.png?type=image/png", "image/png", 2);
        download(main, "/broken.mp4?status=500", "video/mp4", 2);
        // commit() writes synchronously, so the switch is off before /off.mp4 is requested and
        // back on before /three.mp4.
        support.app.getPreferences().edit().putBoolean("playlist.addDownloadsToPlaylist", false).commit();
        download(main, "/off.mp4", "video/mp4", 2);
        support.app.getPreferences().edit().putBoolean("playlist.addDownloadsToPlaylist", true).commit();
        download(main, "/three.mp4", "video/mp4", 3);
        // Only the three video downloads made with the switch on remain, in the order they
        // finished, each 20000 bytes.
        assertEquals(Arrays.asList("one.mp4 20000", "two.mp4 20000", "three.mp4 20000"), defaultPlaylist());
    }
}
