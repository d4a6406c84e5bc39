/*
 * Turns incoming intents into Download objects and adds them to the manager. handleIntent
 * recognises two actions: one takes a ready list of downloads from IntentObjectStore, the other
 * builds one download from the intent's data and extras. The single path chooses between a
 * resource finder and a direct file download, depending on the MODE extra and on whether a finder
 * matches the URI. Errors reach the listener given to the constructor.
 */
package com.download;

import android.content.Intent;
import android.net.Uri;

import com.app.core.DownloadRequestBuilder;
import com.common.util.finder.ResourceFinder;
import com.common.util.finder.SearchKey;
import com.sdk.core.IntentObjectStore;

import java.io.File;
import java.util.List;

public class DownloadIntentHandler
{
    public enum DownloadError
    {
        NoFinderAvailable,
    }

    public interface DownloadErrorListener
    {
        void onError(DownloadError error);
    }

    private DownloadManager manager;
    private DownloadErrorListener listener;

    public DownloadIntentHandler(DownloadManager manager, DownloadErrorListener listener)
    {
        this.manager = manager;
        this.listener = listener;
    }

    protected DownloadManager getManager()
    {
        return manager;
    }

    private DownloadSettings getConfig()
    {
        return getManager().getSettings();
    }

    /**
     * The action is cleared after handling, so a second call with the same intent returns false
     * and adds nothing.
     */
    public boolean handleIntent(Intent intent)
    {
        boolean handled;

        if ("DOWNLOAD_MULTIPLE_ITEMS".equals(intent.getAction()))
        {
            handleMultiple(intent);
            intent.setAction(null);
            handled = true;
        }
        else if ("DOWNLOAD".equals(intent.getAction()))
        {
            handleSingle(intent);
            intent.setAction(null);
            handled = true;
        }
        else
        {
            handled = false;
        }

        return handled;
    }

    private void handleMultiple(Intent intent)
    {
        IntentObjectStore objectStore = IntentObjectStore.getInstance();
        // The list travels beside the intent in IntentObjectStore under this key; if nothing is
        // stored, no download is added.
        Object stored = objectStore.get(intent, "DOWNLOADS_OBJECT_MAP_ID");
        if (stored != null)
        {
            @SuppressWarnings("unchecked")
            List<Download> downloads = (List<Download>) stored;
            for (Download download : downloads)
            {
                getManager().add(download);
            }
        }
    }

    private void handleSingle(Intent intent)
    {
        Uri resourceUri = intent.getData();
        if (resourceUri != null)
        {
            String mimeType = intent.getType();

            // The data is cleared as well, so the URI cannot be read from this intent again.
            intent.setData(null);
            String fileName = intent.getStringExtra("NAME");
            String folder = intent.getStringExtra("TYPE");
            Uri relitemPageUri = (Uri) intent.getParcelableExtra("REL_ITEM_PAGE_URI");

            // empty extras are treated as missing
            if ("".equals(fileName))
            {
                fileName = null;
            }
            if ("".equals(folder))
            {
                folder = null;
            }
            if ("".equals(mimeType))
            {
                mimeType = null;
            }

            String mode = intent.getStringExtra("MODE");
            // "direct" skips the finder lookup, "finder" requires a finder, and any other mode
            // uses a finder only when one matches the URI. With mode "finder" and no match, the
            // listener gets NoFinderAvailable and nothing is added.
            ResourceFinder.Finder finder = ("direct".equals(mode)) ? null : ResourceFinder.getInstance().findFinder(resourceUri);
            if ("finder".equals(mode) || finder != null)
            {
                if (finder == null)
                {
                    listener.onError(DownloadError.NoFinderAvailable);
                }
                else
                {
                    // The finder path defaults the folder to "Movies" and the options to an empty
                    // string, and passes no file name; the MIME type and page URI are not used
                    // here.
                    if (folder == null)
                    {
                        folder = "Movies";
                    }
                    String options = intent.getStringExtra("OPTIONS");
                    if (options == null)
                    {
                        options = "";
                    }
                    SearchKey searchKey = new DownloadRequestBuilder().setOptions(options).build(finder);
                    Download download = new Download(resourceUri, null, folder, searchKey, finder);
                    getManager().add(download);
                }
            }
            else
            {
                // Without a NAME extra the last URI path segment is used, and File.getName keeps
                // only the final part, so "a/b/clip.mp4" becomes "clip.mp4".
                if (fileName == null)
                {
                    fileName = resourceUri.getLastPathSegment();
                }
                if (fileName != null)
                {
                    fileName = new File(fileName).getName();
                }
                enqueue(resourceUri, fileName,
                    folder == null ? "Downloads" : folder,
                    mimeType, relitemPageUri);
            }
        }
    }

    private void enqueue(Uri resourceUri, String displayName, String folder,
        String mimeType, Uri pageUri)
    {
        // Download.resolveFolderName receives "Downloads" as the fallback name.
        folder = Download.resolveFolderName(folder, "Downloads");

        // The user agent from the manager's settings is passed to the new download.
        Download download = new Download(resourceUri, displayName, folder, mimeType,
            getConfig().getUserAgent(), pageUri);
        getManager().add(download);
    }
}
