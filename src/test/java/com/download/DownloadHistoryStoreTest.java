/*
 * Checks DownloadHistoryStore: its capacity limits, trimming to the newest records as downloads
 * are added, the same history in a freshly started manager, and opening a database written with
 * the version 1 schema, which has no page URI column.
 */
package com.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DownloadHistoryStoreTest
{
    private final DownloadTestSupport support = new DownloadTestSupport();

    /**
     * Reduces downloads to their resource URI strings, so lists from the manager and from the
     * store compare as plain values.
     */
    private static List<String> uris(List<Download> downloads)
    {
        List<String> uris = new ArrayList<>();
        for (Download d : downloads)
        {
            uris.add(d.getResourceUri().toString());
        }
        return uris;
    }

    @Test
    public void keepsTheNewestRecordsAcrossManagers() throws Exception
    {
        DownloadHistoryStore store = DownloadHistoryStore.open(support.app);
        // Capacity is clamped: 5 is raised to 10, and 5000 is cut to 1000.
        assertEquals(10, store.setCapacity(5).getCapacity());
        assertEquals(1000, store.setCapacity(5000).getCapacity());

        // With the stored setting of 5 raised to 10, twelve downloads leave only the last ten,
        // indexes 2 to 11, in the order added.
        support.app.getPreferences().edit().putString("historyCapacity", "5").commit();
        DownloadManager manager = support.newManager();
        List<String> newest = new ArrayList<>();
        for (int i = 0; i < 12; ++i)
        {
            Download download = new Download(Uri.parse("http://127.0.0.1/" + i), null,
                "Movies", "video/mp4", null);
            manager.add(download);
            download.cancel();
            if (i >= 2) newest.add(download.getResourceUri().toString());
            // Spaces the additions apart in time, so consecutive records do not share a creation
            // time.
            Thread.sleep(2);
        }
        assertEquals(newest, uris(manager.getDownloads()));
        assertEquals(newest, uris(store.getHistory()));
        // A manager made by a fresh application start shows the same ten, with the error code 3
        // that cancel left on them.
        assertEquals(newest, uris(support.newManager().getDownloads()));
        assertEquals(3, DownloadManager.getInstance().getDownloads().get(0).getErrorCode());
    }

    @Test
    public void upgradesAVersion1Database()
    {
        // the application's start made a current database: this test starts from version 1
        support.app.deleteDatabase("download");
        // This helper at version 1 writes the old table and one record with status 5 and error
        // code 4; its onUpgrade is empty because it never sees a newer version.
        SQLiteOpenHelper version1 = new SQLiteOpenHelper(support.app, "download", null, 1)
        {
            public void onCreate(SQLiteDatabase db)
            {
                db.execSQL("CREATE TABLE history (id INTEGER PRIMARY KEY NOT NULL,"
                    + " created_at REAL NOT NULL, resource_uri STRING NOT NULL,"
                    + " display_name STRING, status INTEGER NOT NULL DEFAULT 0,"
                    + " length INTEGER NOT NULL DEFAULT -1, error_code INTEGER NOT NULL DEFAULT 0,"
                    + " saved_path STRING, media_type STRING, content_type STRING)");
                db.execSQL("INSERT INTO history (created_at, resource_uri, status, error_code)"
                    + " VALUES (1, 'http://127.0.0.1/old', 5, 4)");
            }

            public void onUpgrade(SQLiteDatabase db, int from, int to)
            {
            }
        };
        // Opening creates the version 1 file, and closing releases it before the store opens the
        // same database at its own version.
        version1.getWritableDatabase();
        version1.close();

        DownloadHistoryStore store = DownloadHistoryStore.open(support.app);
        Download page = new Download(Uri.parse("http://127.0.0.1/new"), null, "Movies",
            "video/mp4", null, Uri.parse("http://127.0.0.1/page"));
        page.setCreatedAt(2);
        page.cancel();
        store.save(page);

        List<Download> history = store.getHistory();
        assertEquals(2, history.size());
        assertEquals(4, history.get(0).getErrorCode());
        // The old record keeps its error code and has no page URI, while the new one keeps the
        // page URI it was saved with.
        assertNull(history.get(0).getPageUri());
        assertEquals(Uri.parse("http://127.0.0.1/page"), history.get(1).getPageUri());
    }
}
