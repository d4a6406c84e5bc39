/*
 * Feeds intents to DownloadIntentHandler and follows each download into the manager, the file
 * system and the history store. The handler reports errors into a list, and a history listener
 * plus an observer record every status a download passes through, keyed by download. One test
 * checks folder and name choice for single DOWNLOAD intents. The other covers the multiple-items
 * intent, which takes its list from IntentObjectStore, and downloads resolved through a registered
 * ResourceFinder, including the error when no finder matches.
 */
package com.download;

import static com.download.DownloadTestSupport.awaitComplete;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import com.app.core.AppDownloadService;
import com.common.util.finder.FindResult;
import com.common.util.finder.ResourceFinder;
import com.common.util.finder.SearchKey;
import com.sdk.core.IntentObjectStore;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class DownloadIntentHandlerTest
{
    private final DownloadTestSupport support = new DownloadTestSupport();
    private final DownloadManager manager = support.newManager();
    private final List<DownloadIntentHandler.DownloadError> errors = new ArrayList<>();
    private final DownloadIntentHandler handler = new DownloadIntentHandler(manager, errors::add);
    private final Map<Download, List<Integer>> statuses = new HashMap<>();

    public DownloadIntentHandlerTest()
    {
        Robolectric.buildService(AppDownloadService.class).create();
        // The listener takes the last download in the manager as the one just added and starts its
        // status list; the observer then appends each later status, so it depends on the listener
        // having seen that download first.
        manager.addHistoryListener((id, info) -> {
            List<Download> all = manager.getDownloads();
            Download added = all.get(all.size() - 1);
            statuses.put(added, new ArrayList<>(Arrays.asList(added.getStatus())));
        }, 9);
        manager.addHistoryObserver(d -> statuses.get(d).add(d.getStatus()));
    }

    @After
    public void stop()
    {
        support.stop();
    }

    /**
     * A handled intent returns true and has its action cleared; the new download is the last one
     * in the manager's list.
     */
    private Download handle(Intent intent)
    {
        assertTrue(handler.handleIntent(intent));
        assertNull(intent.getAction());
        List<Download> all = manager.getDownloads();
        return all.get(all.size() - 1);
    }

    @Test
    public void downloadLandsInTheTypeFolderAndTheHistory() throws Exception
    {
        // TYPE picks the folder and NAME the file name; without them the folder is Download and
        // the name comes from the URL's last path segment.
        Download named = handle(new Intent("DOWNLOAD", Uri.parse(support.url("/x/clip.bin")))
            .putExtra("TYPE", "Music").putExtra("NAME", "tune.mp3"));
        Download plain = handle(new Intent("DOWNLOAD", Uri.parse(support.url("/y/song.ogg"))));
        awaitComplete(named, plain);

        File storage = Environment.getExternalStorageDirectory();
        assertEquals(new File(storage, "Music/tune.mp3"), named.getSavedFile());
        assertEquals(new File(storage, "Download/song.ogg"), plain.getSavedFile());
        assertEquals(DownloadTestSupport.LENGTH, plain.getSavedFile().length());
        assertEquals(Arrays.asList(1, 3, 4), statuses.get(named));
        assertEquals(Arrays.asList(1, 3, 4), statuses.get(plain));

        Set<File> saved = new HashSet<>();
        for (Download record : DownloadHistoryStore.open(support.app).getHistory())
        {
            assertEquals(4, record.getStatus());
            saved.add(record.getSavedFile());
        }
        assertEquals(new HashSet<>(Arrays.asList(named.getSavedFile(), plain.getSavedFile())), saved);
    }

    @Test
    public void multipleItemsAndFinders() throws Exception
    {
        Intent multiple = new Intent("DOWNLOAD_MULTIPLE_ITEMS");
        List<Download> items = Arrays.asList(
            new Download(Uri.parse(support.url("/1.mp4")), null, "Movies", "video/mp4", null),
            new Download(Uri.parse(support.url("/2.mp4")), null, "Movies", "video/mp4", null));
        // The list travels beside the intent in IntentObjectStore under this key, and afterwards
        // the manager holds exactly these two.
        IntentObjectStore.getInstance().put(multiple, "DOWNLOADS_OBJECT_MAP_ID", items);
        handler.handleIntent(multiple);
        assertEquals(items, manager.getDownloads());

        List<String> options = new ArrayList<>();
        // The finder answers only paths under /watch and records the options it receives, so the
        // test can check that OPTIONS reaches the search key.
        ResourceFinder.getInstance().register(new ResourceFinder.Finder()
        {
            public boolean canFind(Uri uri)
            {
                return uri.getPath().startsWith("/watch");
            }

            public FindResult find(Uri uri, SearchKey key)
            {
                options.add(key.getOptions());
                return new FindResult(Uri.parse(support.url("/media/v.bin")), "found.mp4", "Title");
            }
        });
        Download found = handle(new Intent("DOWNLOAD", Uri.parse(support.url("/watch?v=1")))
            .putExtra("MODE", "finder").putExtra("OPTIONS", "hd"));
        awaitComplete(found, items.get(0), items.get(1));
        assertEquals(Arrays.asList("hd"), options);
        // A finder download also passes through status 2, which plain downloads skip; its file
        // name is the one the finder returned.
        assertEquals(Arrays.asList(1, 2, 3, 4), statuses.get(found));
        assertEquals(new File(Environment.getExternalStorageDirectory(), "Movies/found.mp4"),
            found.getSavedFile());

        // No finder takes /page, so the handler reports NoFinderAvailable and adds nothing: the
        // count stays at three.
        handler.handleIntent(new Intent("DOWNLOAD", Uri.parse(support.url("/page")))
            .putExtra("MODE", "finder"));
        assertEquals(Arrays.asList(DownloadIntentHandler.DownloadError.NoFinderAvailable), errors);
        assertEquals(3, manager.getDownloads().size());
    }
}
