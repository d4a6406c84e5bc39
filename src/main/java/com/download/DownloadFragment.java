/*
 * Shows the download manager's downloads in a list, keeps each visible row in step with progress
 * and status callbacks, and offers open, cancel, delete and info actions. The adapter reads the
 * manager's list live on every call. Each row view is tagged with its item, which is how clicks,
 * context menus and findRowView map a view back to a download. The progress delegate, history
 * observer and history listener are added in onResume and removed in onPause, while the
 * queue-empty listener is set in onStart and cleared in onStop. Status changes can raise an error
 * dialog or a low disk space warning.
 */
package com.download;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.support.v4.app.ListFragment;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.app.core.resources.R;
import com.common.media.MediaHandler;

import common.widget.ViewFinder;

import java.io.File;
import java.util.List;
import java.util.Map;

public class DownloadFragment extends ListFragment
    implements DownloadHistoryListener, DownloadProgressDelegate,
    DownloadHistoryObserver
{
    public static String logTag = "DownloadFragment";

    /**
     * Holds no copy of the data: count and items come from the manager's list at the moment of
     * each call, so notifyDataSetChanged is enough to show additions and deletions.
     */
    private BaseAdapter adapter = new BaseAdapter()
    {
        @Override
        public int getCount()
        {
            return getItems().size();
        }

        @Override
        public Object getItem(int position)
        {
            return getItems().get(position);
        }

        @Override
        public long getItemId(int position)
        {
            // The position doubles as the id, so ids are not stable when items are added to or
            // removed from the list.
            return position;
        }

        @Override
        public View getView(int position, View currentView, ViewGroup parent)
        {
            // Row creation and recycling live in getRowView so that the same binding code can be
            // reused by refreshRow.
            return getRowView(this, position, currentView, parent);
        }
    };

    protected DownloadManager getManager()
    {
        return DownloadManager.getInstance();
    }

    private DownloadSettings getConfig()
    {
        return getManager().getSettings();
    }

    private List<Download> getItems()
    {
        return getManager().getDownloads();
    }

    /**
     * Reads back the item that getRowView stored on the row; any view without such a tag yields
     * null, which callers treat as "no download here".
     */
    private DownloadInfo getDownloadInfo(View view)
    {
        Object tag = view.getTag(R.id.download_info);
        if (tag instanceof DownloadInfo)
        {
            return ((DownloadInfo) tag);
        }
        return null;
    }

    /**
     * Scans only the rows currently on screen, so a download that is scrolled out of view returns
     * null and is bound later by getView when it reappears.
     */
    private View findRowView(Download download)
    {
        ListView lv = getListView();
        int start = lv.getFirstVisiblePosition();
        int end = lv.getLastVisiblePosition();
        for (int i = start; i <= end; ++i)
        {
            // child views are indexed relative to the first visible position
            View row = lv.getChildAt(i - start);
            if (row != null)
            {
                Object tag = row.getTag(R.id.download_info);
                // Identity comparison against the tag: the row must have been bound to this exact
                // Download object, not just an equal one.
                if (tag == download)
                {
                    return row;
                }
            }
        }
        return null;
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, final View view,
        ContextMenu.ContextMenuInfo menuInfo)
    {
        // The item ids 1 to 4 added here are the same ids onContextItemSelected switches on, so
        // the two methods must be changed together.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)
            menuInfo;
        DownloadInfo downloadInfo = getDownloadInfo(info.targetView);
        if (downloadInfo != null)
        {
            if (downloadInfo.isComplete())
            {
                // An open entry needs status 4, the value getStatusText renders with the completed
                // text, and a media handler that accepts the download; its label comes from
                // getMediaActionLabel or falls back to the generic open text.
                if ((downloadInfo.getStatus() == 4) && canOpen(downloadInfo))
                {
                    CharSequence label = getMediaActionLabel(downloadInfo);
                    if (label != null)
                    {
                        menu.add(0, 1, 0, label);
                    }
                    else
                    {
                        menu.add(0, 1, 0, R.string.dl_menu_item_open);
                    }
                }
                // Finished items can be deleted, unfinished ones can only be cancelled; the info
                // entry below is offered in both cases.
                menu.add(0, 4, 0, R.string.dl_menu_item_delete);
            }
            else
            {
                menu.add(0, 3, 0, R.string.dl_menu_item_cancel);
            }
            menu.add(0, 2, 0, R.string.dl_menu_item_info);
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item)
    {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        DownloadInfo downloadInfo = getDownloadInfo(info.targetView);
        if (downloadInfo == null)
        {
            return super.onContextItemSelected(item);
        }
        // The cast holds because every row tag comes from the manager's list of Download objects.
        Download download = (Download) downloadInfo;
        // 1 opens, 2 shows info, 3 cancels and 4 deletes through the manager; unknown ids go to
        // the superclass.
        switch (item.getItemId())
        {
            case 1:
                openMedia(download);
                return true;
            case 2:
                showInfo(download);
                return true;
            case 3:
                download.cancel();
                return true;
            case 4:
                getManager().delete(download);
                return true;
            default:
                return super.onContextItemSelected(item);
        }
    }

    @Override
    public void onListItemClick(ListView parent, View row, int pos, long id)
    {
        DownloadInfo downloadInfo = getDownloadInfo(row);
        // A plain tap opens only items with status 4; taps on any other row do nothing.
        if ((downloadInfo != null) && (downloadInfo.getStatus() == 4))
        {
            openMedia((Download) downloadInfo);
        }
    }

    @Override
    public void onCreate(Bundle savedState)
    {
        super.onCreate(savedState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
        Bundle savedInstanceState)
    {
        View parent = inflater.inflate(R.layout.download_list,
            container, false);
        // The layout must contain a ListView with android.R.id.list, which ListFragment requires.
        ListView lv = (ListView) parent.findViewById(android.R.id.list);
        ViewGroup listParent = (ViewGroup) lv.getParent();
        // Registering the list is what makes long presses call onCreateContextMenu.
        registerForContextMenu(lv);

        View emptyList = listParent.findViewById(R.id.empty);
        // Hidden at first; once set as the list's empty view, the ListView shows it only while the
        // adapter has no items.
        emptyList.setVisibility(View.GONE);
        lv.setEmptyView(emptyList);

        setListAdapter(adapter);

        // These lookups must happen here because onStart uses both views right away.
        emptyIndicator = emptyList.findViewById(R.id.empty_indicator);
        loadingIndicator = emptyList.findViewById(R.id.loading_indicator);

        return parent;
    }

    private View loadingIndicator;
    private View emptyIndicator;

    @Override
    public void onStart()
    {
        super.onStart();

        // Both indicators start hidden until the manager reports a queue state.
        loadingIndicator.setVisibility(View.GONE);
        emptyIndicator.setVisibility(View.GONE);

        getManager().setQueueEmptyListener(new DownloadManager.QueueEmptyListener()
        {
            @Override
            public void onStateChanged(int newState)
            {
                // State 0 shows the empty indicator and state 1 the loading indicator; any other
                // value leaves the indicators as they are.
                switch (newState)
                {
                    case 0:
                        loadingIndicator.setVisibility(View.GONE);
                        emptyIndicator.setVisibility(View.VISIBLE);
                        break;
                    case 1:
                        loadingIndicator.setVisibility(View.VISIBLE);
                        emptyIndicator.setVisibility(View.GONE);
                        break;
                }
            }
        });
    }

    @Override
    public void onStop()
    {
        super.onStop();

        // Clearing the listener keeps the manager from touching this fragment's views after it
        // stops.
        getManager().setQueueEmptyListener(null);
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // Rebinds all rows in case the list changed while the fragment was paused, then scrolls to
        // the last item.
        adapter.notifyDataSetChanged();
        if (getItems().size() > 0)
        {
            getListView().setSelection(getItems().size() - 1);
        }

        DownloadManager mgr = getManager();
        mgr.refresh();
        mgr.addProgressDelegate(this);
        mgr.addHistoryObserver(this);
        // The id 7 given here is the id passed back to downloadHistoryDidChange for this listener.
        mgr.addHistoryListener(this, 7L);
    }

    @Override
    public void onPause()
    {
        super.onPause();

        getManager().removeProgressDelegate(this);
        getManager().removeHistoryObserver(this);
        getManager().removeHistoryListener(this);
    }

    private View getRowView(BaseAdapter adapter, int position,
        View currentView, ViewGroup parent)
    {
        // Items come from the adapter, so they are always Download objects from the manager's
        // list.
        DownloadInfo item = (DownloadInfo) adapter.getItem(position);
        // A new row is inflated only when there is no view to recycle; the progress bar's scale is
        // set once at inflation.
        if (currentView == null)
        {
            LayoutInflater inflater = LayoutInflater.from(getActivity());
            currentView = inflater.inflate(R.layout.download_table_row,
                parent, false);
            final ProgressBar pb = (ProgressBar) currentView.findViewById(R.id.progressbar);
            // 10000 steps matches getProgress, which returns hundredths of a percent.
            pb.setMax(10000);
        }
        // Recycled views still carry the tag of the item they showed before, so the tag is reset
        // on every bind for findRowView and the click handlers.
        currentView.setTag(R.id.download_info, item);
        bindRow(currentView, item);
        return currentView;
    }

    private void bindRow(View row, DownloadInfo item)
    {
        TextView statusTextView = (TextView) ViewFinder.find(row, R.id.status);
        statusTextView.setText(getStatusText(item, false));

        TextView nameTextView = (TextView) ViewFinder.find(row, R.id.filename);
        nameTextView.setText(item.getFileName());

        ProgressBar pb = (ProgressBar) ViewFinder.find(row, R.id.progressbar);
        // Finished items hide the bar; unfinished ones show a fixed value, or a spinning bar when
        // getProgress returns -1 because the total length is unknown.
        if (item.isComplete())
        {
            pb.setVisibility(View.GONE);
        }
        else
        {
            pb.setVisibility(View.VISIBLE);
            int value = getProgress(item);
            if (value < 0)
            {
                pb.setIndeterminate(true);
            }
            else
            {
                pb.setIndeterminate(false);
                pb.setProgress(value);
            }
        }
    }

    /**
     * Returns progress on a 0 to 10000 scale, or -1 when the length is negative. For example 2500
     * of 10000 bytes gives 2500 * 10000.0 / 10000 = 2500, a quarter of the bar.
     */
    private int getProgress(DownloadInfo downloadInfo)
    {
        long len = downloadInfo.getLength();
        if (len < 0)
        {
            return -1;
        }
        double p = downloadInfo.getDownloaded() * 10000.0d / len;
        return (int) p;
    }

    @Override
    public void downloadDidChangeStatus(Download download)
    {
        refreshRow(download);

        // Rebinds the row first, then status 5 raises an error dialog and status 3 checks free
        // space against the download's length.
        if (download.getStatus() == 5)
        {
            showError(download);
        }
        else if (download.getStatus() == 3)
        {
            checkLowDiskSpace(download);
        }
    }

    @Override
    public void downloadDidUpdate(Download download)
    {
        refreshRow(download);
    }

    @Override
    public void downloadHistoryDidChange(long id,
        Map<String, ?> userInfo)
    {
        // History changes can add or remove items, so the whole list is redrawn rather than one
        // row.
        adapter.notifyDataSetChanged();
    }

    /**
     * Does nothing when the download's row is off screen; getView binds it when it scrolls back.
     */
    private void refreshRow(Download download)
    {
        View row = findRowView(download);
        if (row != null)
        {
            bindRow(row, download);
            row.invalidate();
        }
    }

    private void showError(Download download)
    {
        // Error code 3, which getErrorMessageId maps to the cancelled text, ends here without a
        // dialog.
        if (download.getErrorCode() == 3)
        {
            return;
        }

        int id = getErrorMessageId(download);
        // The dialog text is the reason followed by the file name, in the form "reason: name".
        String message = String.format("%s: %s",
            getResources().getString(id), download.getFileName());
        showText(message);
    }

    private int getErrorMessageId(Download download)
    {
        int message;
        switch (download.getErrorCode())
        {
            case 2:
                message = R.string.dl_write_error;
                break;
            case 5:
                message = R.string.dl_no_storage_found;
                break;
            case 6:
                message = R.string.dl_payment_required;
                break;
            case 3:
                message = R.string.dl_canceled;
                break;
            default:
                message = R.string.dl_download_failed;
                break;
        }
        return message;
    }

    /**
     * Shared builder for error dialogs; the OK button's empty listener only lets the dialog close.
     */
    private AlertDialog.Builder createErrorDialog()
    {
        return new AlertDialog.Builder(getActivity())
            .setTitle(R.string.dl_error)
            .setPositiveButton(R.string.dl_ok, new
                DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                    }
                });
    }

    /**
     * Takes a string resource id, while showText below takes ready text; both use the same error
     * dialog.
     */
    private void showMessage(int message)
    {
        createErrorDialog()
            .setMessage(message)
            .show();
    }

    private void showText(CharSequence message)
    {
        createErrorDialog()
            .setMessage(message)
            .show();
    }

    /**
     * Builds text such as "500.0 KB of 1.0 MB (48.8%)" for 512000 of 1048576 bytes: 512000 / 1024
     * = 500.0 KB, 1048576 reaches the MB branch as 1.0, and 512000 * 100 / 1048576 = 48.828 is cut
     * to 48.8.
     */
    private String formatProgress(long downloaded, long length)
    {
        if (length < 0)
        {
            return formatSize(downloaded) + " (total size unknown)";
        }
        return formatSize(downloaded) + " of "
            + formatSize(length)
            + " ("
            + formatDecimal(downloaded * 100.0 / length, 1)
            + "%)";
    }

    /**
     * Truncates rather than rounds: formatDecimal(2.678, 2) gives floor(267.8) / 100 = 2.67. The
     * result is the double's own text, so whole numbers keep ".0".
     */
    private String formatDecimal(double value, int precision)
    {
        double scale = Math.pow(10, precision);
        return "" + (Math.floor(value * scale) / scale);
    }

    /**
     * Sizes below 1024 * 1024 bytes print in KB with one decimal, larger ones in MB with two. For
     * example 1536 gives "1.5 KB" and 3670016 gives "3.5 MB".
     */
    private String formatSize(long size)
    {
        double scale = 1024; // will use for printing so base-2
        if (size < scale * scale)
        {
            double kb = size / scale;
            return formatDecimal(kb, 1) + " KB";
        }
        double mb = size / (scale * scale);
        return formatDecimal(mb, 2) + " MB";
    }

    private String formatResource(int id, Object... args)
    {
        return getResources().getString(id, args);
    }

    /**
     * The row text uses the detailed form with byte counts; the info dialog asks for the short
     * form. Unknown status values yield null.
     */
    private String getStatusText(DownloadInfo download, boolean simpleText)
    {
        String message;
        switch (download.getStatus())
        {
            case 1:
                message = formatResource(R.string.dl_status_pending);
                break;
            case 2:
                message = formatResource(R.string.dl_status_preparing);
                break;
            case 3:
                if (simpleText)
                {
                    message = formatResource(R.string.dl_status_downloading_simple);
                }
                else
                {
                    message = formatResource(R.string.dl_status_downloading,
                        formatProgress(download.getDownloaded(), download.getLength()));
                }
                break;
            case 4:
                if (simpleText)
                {
                    message = formatResource(R.string.dl_status_completed_simple);
                }
                else
                {
                    message = formatResource(R.string.dl_status_completed,
                        formatSize(download.getDownloaded()));
                }
                break;
            case 5:
                // The failure text includes the reason picked by getErrorMessageId for the
                // download's error code.
                String error = getErrorText(download);
                if (error == null)
                {
                    message = formatResource(R.string.dl_status_failed_without_reason);
                }
                else
                {
                    message = formatResource(R.string.dl_status_failed, error);
                }
                break;
            default:
                message = null;
                break;
        }
        return message;
    }

    /**
     * Casts to Download because getErrorMessageId reads the error code, which DownloadInfo does
     * not expose.
     */
    String getErrorText(DownloadInfo download)
    {
        int reason = getErrorMessageId((Download) download);
        return getResources().getString(reason);
    }

    private void showInfo(Download download)
    {
        CharSequence message = buildInfoText(download);
        new AlertDialog.Builder(getActivity())
            .setMessage(message)
            .setTitle(R.string.dl_menu_item_info)
            .setIcon(android.R.drawable.ic_dialog_info)
            .setPositiveButton(R.string.dl_ok, new
                DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                    }
                })
            .setOnCancelListener(new DialogInterface.OnCancelListener()
            {
                @Override
                public void onCancel(DialogInterface dialog)
                {
                }
            })
            .show();
    }

    /**
     * Builds three bold label and value pairs separated by blank lines, then turns the HTML into
     * styled text for the dialog.
     */
    private CharSequence buildInfoText(Download download)
    {
        String filePath = null;
        File savedFile = download.getSavedFile();
        if (savedFile != null)
        {
            filePath = savedFile.toString();
        }
        else
        {
            // Shown as the location while the download has no saved file yet.
            filePath = formatResource(R.string.dl_undecided);
        }
        int[] labels = new int[]{
            R.string.dl_status,
            R.string.dl_saved_location,
            R.string.dl_source_uri
        };
        String[] data = new String[]{
            getStatusText(download, true),
            filePath,
            download.getResourceUri().toString()
        };
        StringBuilder buff = new StringBuilder();
        for (int i = 0, len = labels.length; i < len; ++i)
        {
            if (i > 0)
            {
                buff.append("<br /><br />");
            }
            buff.append("<b>");
            // Labels and values are HTML-escaped so characters such as < or & in a path or URI
            // show as text instead of being read as markup.
            buff.append(TextUtils.htmlEncode(formatResource(labels[i])));
            buff.append("</b>: ");
            buff.append(TextUtils.htmlEncode(data[i]));
        }
        return Html.fromHtml(buff.toString());
    }

    private boolean canOpen(DownloadInfo download)
    {
        // Without a configured media handler nothing can be opened.
        MediaHandler handler = getConfig().getMediaHandler();
        return (handler != null) && handler.canOpen((Download) download);
    }

    /**
     * Asks the media handler for an intent, lets a subclass take it through shouldHandleIntent,
     * and otherwise starts an activity with it. Returns true when the intent was taken or started,
     * and false when there is no handler or intent or no activity can handle it.
     */
    private boolean openMedia(DownloadInfo downloadInfo)
    {
        boolean handled = false;
        Download download = (Download) downloadInfo;

        MediaHandler handler = getConfig().getMediaHandler();
        if (handler != null)
        {
            Intent intent = handler.createOpenIntent(download);
            if (intent != null)
            {
                if (download.getPageUri() != null)
                {
                }
                try
                {
                    // A subclass that returns true takes over the intent; no activity is started
                    // and onOpened is not called.
                    if (shouldHandleIntent(download, intent))
                    {
                        handled = true;
                    }
                    else
                    {
                        startActivity(intent);
                        // Called only after startActivity returned without throwing.
                        onOpened(download);
                        handled = true;
                    }
                }
                catch (ActivityNotFoundException e)
                {
                    // No installed app accepts the intent, so the user gets a dialog and the
                    // method returns false.
                    Log.w(logTag, e);
                    showMessage(R.string.dl_media_cannot_be_opened);
                }
            }
        }

        return handled;
    }

    /**
     * Hook for subclasses; by default every intent goes to startActivity.
     */
    protected boolean shouldHandleIntent(Download download, Intent intent)
    {
        return false;
    }

    /**
     * Hook for subclasses, called after an activity was started for the download.
     */
    protected void onOpened(Download download)
    {
    }

    private CharSequence getMediaActionLabel(DownloadInfo download)
    {
        MediaHandler handler = getConfig().getMediaHandler();
        // Expects a media handler; onCreateContextMenu calls this only after canOpen has confirmed
        // one. Actions other than "install" and "play" give null and the generic open label.
        String action = handler.getOpenAction((Download) download);
        if ("install".equals(action))
        {
            return getString(R.string.dl_menu_item_install);
        }
        else if ("play".equals(action))
        {
            return getString(R.string.dl_menu_item_play);
        }
        else
        {
            return null;
        }
    }

    /**
     * Compares the download's full length with the free space on the external storage directory;
     * lengths of 0 or below skip the check.
     */
    private void checkLowDiskSpace(final Download download)
    {
        long length = download.getLength();
        if (length > 0)
        {
            File dir = Environment.getExternalStorageDirectory();
            String absolutePath = dir.getAbsolutePath();
            StatFs fs = new StatFs(absolutePath);
            long blockSize = fs.getBlockSize();
            // getAvailableBlocks is an int but blockSize is a long, so the product is computed as
            // a long. For example 1000 blocks of 4096 bytes give 4096000 bytes, and a 5000000-byte
            // download then triggers the warning.
            long availableMemory = fs.getAvailableBlocks() * blockSize;
            if (availableMemory < length)
            {
                showLowDiskWarning(download);
            }
        }
    }

    private void showLowDiskWarning(final Download download)
    {
        // The warning text is a format string with the file name as its argument.
        String message = String.format(getString(R.string.dl_low_disk_space_warning_message),
            download.getFileName());
        new AlertDialog.Builder(getActivity())
            .setCancelable(true)
            .setTitle(R.string.dl_low_disk_space_warning_title)
            .setMessage(message)
            .setNegativeButton(R.string.dl_low_disk_space_warning_cancel_download, new
                DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        // The negative button cancels the download that raised the warning.
                        download.cancel();
                    }
                })
            .setNeutralButton(R.string.dl_low_disk_space_warning_ignore, new
                DialogInterface.OnClickListener()
                {
                    // The ignore button only closes the dialog and lets the download continue.
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                    }
                })
            .show();
    }

}
