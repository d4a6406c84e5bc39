package com.download;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The process's one download manager: its list holds the stored history, oldest first, and then
 * the downloads added since; the pending ones wait in a queue that the DownloadService takes from.
 * Finished and failed downloads are saved to the history store, which keeps the settings' history
 * capacity. Runs on the main thread.
 */
public class DownloadManager implements Download.DownloadListener
{
    /**
     * Told the state of the list (0 empty, 1 loading) and the size of the queue of pending
     * downloads.
     */
    public abstract static class QueueEmptyListener
    {
        public void onStateChanged(int newState)
        {
        }

        public void onQueueChanged(int queueSize)
        {
        }
    }

    /**
     * Set by the constructor; null until a manager has been constructed.
     */
    private static DownloadManager instance;

    private final Context context;
    private DownloadSettings settings;
    private boolean enabled = true;
    /**
     * Null until initialize(); while null nothing is saved to the history and refresh() reports
     * state 1.
     */
    private DownloadHistoryStore store;

    private final List<Download> downloads = new ArrayList<Download>();
    /**
     * Pending downloads in arrival order; each of them is also in downloads while it waits here.
     */
    private final LinkedList<Download> queue = new LinkedList<Download>();

    /**
     * Copy-on-write lists let a listener remove itself while it is being notified.
     */
    private final List<DownloadProgressDelegate> progressDelegates =
        new CopyOnWriteArrayList<DownloadProgressDelegate>();
    private final List<DownloadHistoryObserver> historyObservers =
        new CopyOnWriteArrayList<DownloadHistoryObserver>();
    /**
     * LinkedHashMap notifies listeners in the order they were added.
     */
    private final Map<DownloadHistoryListener, Long> historyListeners =
        new LinkedHashMap<DownloadHistoryListener, Long>();
    private final List<QueueEmptyListener> queueEmptyListeners =
        new CopyOnWriteArrayList<QueueEmptyListener>();
    /**
     * The single listener that refresh() tells the state; the queueEmptyListeners list gets queue
     * sizes instead.
     */
    private QueueEmptyListener queueEmptyListener;

    /**
     * The manager constructed last is the one getInstance returns.
     */
    public DownloadManager(Context context)
    {
        this.context = context.getApplicationContext();
        // Each newly constructed manager replaces the static instance.
        instance = this;
    }

    public static DownloadManager getInstance()
    {
        return instance;
    }

    public DownloadSettings getSettings()
    {
        return settings;
    }

    public void setSettings(DownloadSettings settings)
    {
        this.settings = settings;
    }

    /**
     * While disabled no download is handed out.
     */
    public void setEnabled(boolean enabled)
    {
        this.enabled = enabled;
    }

    /**
     * Opens the history store with the settings' capacity and puts its records before the
     * downloads added so far.
     */
    public void initialize()
    {
        // setSettings must have been called first, because the history capacity is read here.
        store = DownloadHistoryStore.open(context)
            .setCapacity(settings.getHistoryCapacity())
            .setListener(new DownloadHistoryStore.RecordsDeletedListener()
            {
                @Override
                public void onRecordsDeleted(DownloadHistoryStore store, int count)
                {
                    dropOldest(count);
                }
            });
        // Inserted at index 0, so the history comes before the downloads added before initialize,
        // keeping the list oldest first.
        downloads.addAll(0, store.getHistory());
        // store is set by now, so the listener hears state 0.
        refresh();
    }

    /**
     * The history and the downloads added since, oldest first; a live view.
     */
    public List<Download> getDownloads()
    {
        return Collections.unmodifiableList(downloads);
    }

    public void add(Download download)
    {
        download.setListener(this);
        // Creation time in seconds with a fraction: currentTimeMillis 1000500 gives 1000.5.
        download.setCreatedAt(System.currentTimeMillis() / 1000.0);
        downloads.add(download);
        queue.add(download);
        // Queue listeners hear the new size before history listeners hear of the change.
        notifyQueueChanged();
        notifyHistoryListeners();
    }

    /**
     * Hands out the oldest pending download, or null when there is none or the manager is
     * disabled.
     */
    public Download nextDownload()
    {
        // While disabled the queue is left untouched, so pending downloads wait until the manager
        // is enabled again.
        Download download = enabled ? queue.poll() : null;
        if (download != null)
        {
            notifyQueueChanged();
        }
        return download;
    }

    /**
     * Cancels the download if it has not ended, and removes it from the list and the store.
     */
    public void delete(Download download)
    {
        // Removed from the list before cancel, so a status change that cancel may cause finds the
        // download absent and does not save it.
        downloads.remove(download);
        queue.remove(download);
        download.cancel();
        // Before initialize there is no store, so only the in-memory lists change.
        if (store != null)
        {
            store.delete(download);
        }
        notifyQueueChanged();
        notifyHistoryListeners();
    }

    /**
     * Tells the queue-empty listener the state of the list: 1 while the history is not loaded,
     * else 0.
     */
    public void refresh()
    {
        if (queueEmptyListener != null)
        {
            // 1 means the history is still loading, 0 that it is loaded.
            queueEmptyListener.onStateChanged(store == null ? 1 : 0);
        }
    }

    public void setQueueEmptyListener(QueueEmptyListener listener)
    {
        queueEmptyListener = listener;
    }

    public void addQueueEmptyListener(QueueEmptyListener listener)
    {
        queueEmptyListeners.add(listener);
    }

    public void removeQueueEmptyListener(QueueEmptyListener listener)
    {
        queueEmptyListeners.remove(listener);
    }

    public void addProgressDelegate(DownloadProgressDelegate delegate)
    {
        progressDelegates.add(delegate);
    }

    public void removeProgressDelegate(DownloadProgressDelegate delegate)
    {
        progressDelegates.remove(delegate);
    }

    public void addHistoryObserver(DownloadHistoryObserver observer)
    {
        historyObservers.add(observer);
    }

    public void removeHistoryObserver(DownloadHistoryObserver observer)
    {
        historyObservers.remove(observer);
    }

    /**
     * The listener is called with the id it was added with.
     */
    public void addHistoryListener(DownloadHistoryListener listener, long id)
    {
        // Adding the same listener again replaces its id, since the listener is the map key.
        historyListeners.put(listener, id);
    }

    public void removeHistoryListener(DownloadHistoryListener listener)
    {
        historyListeners.remove(listener);
    }

    @Override
    public void downloadDidUpdate(Download download)
    {
        for (DownloadProgressDelegate delegate : progressDelegates)
        {
            delegate.downloadDidUpdate(download);
        }
    }

    /**
     * A download that ended is saved (unless it was deleted) and the history trimmed before the
     * observers hear of it.
     */
    @Override
    public void downloadDidChangeStatus(Download download)
    {
        if (download.isComplete())
        {
            // An ended download that was never handed out leaves the queue too.
            queue.remove(download);
            // A deleted download is no longer in the list and so is not saved again.
            if (store != null && downloads.contains(download))
            {
                store.save(download);
                // The capacity is read again on each save, so a changed setting applies at once;
                // if the store reports deleted records, dropOldest drops as many ended downloads
                // from the list.
                store.setCapacity(settings.getHistoryCapacity()).trimHistory();
            }
        }
        for (DownloadHistoryObserver observer : historyObservers)
        {
            observer.downloadDidChangeStatus(download);
        }
    }

    /**
     * The store deleted its oldest records: the oldest ended downloads leave the list too.
     */
    private void dropOldest(int count)
    {
        // Walks oldest first and skips downloads that have not ended; a count larger than the
        // number of ended downloads removes all of them.
        for (Iterator<Download> it = downloads.iterator(); count > 0 && it.hasNext(); )
        {
            if (it.next().isComplete())
            {
                it.remove();
                --count;
            }
        }
        notifyHistoryListeners();
    }

    private void notifyQueueChanged()
    {
        for (QueueEmptyListener listener : queueEmptyListeners)
        {
            // Every listener gets the current queue size, not the change.
            listener.onQueueChanged(queue.size());
        }
    }

    private void notifyHistoryListeners()
    {
        // Iterates over a copy, so a listener may add or remove listeners while it is being told.
        for (Map.Entry<DownloadHistoryListener, Long> entry :
            new ArrayList<Map.Entry<DownloadHistoryListener, Long>>(historyListeners.entrySet()))
        {
            // The second argument is always null from this manager.
            entry.getKey().downloadHistoryDidChange(entry.getValue(), null);
        }
    }
}
