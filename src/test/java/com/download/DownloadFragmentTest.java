/*
 * Shows DownloadFragment's list of downloads inside a bare FragmentActivity and works its rows
 * through their context menus. Downloads go to the local HTTP server from DownloadTestSupport; one
 * finishes and one is held half-sent, so both kinds of row can be read. Menu actions are checked
 * by what they start or show: an open intent, an info dialog, a cancel, a delete and, for a
 * refused download, an error dialog.
 */
package com.download;

import static com.download.DownloadTestSupport.await;
import static com.download.DownloadTestSupport.awaitComplete;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.app.core.AppDownloadService;
import com.app.core.resources.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowStatFs;

@RunWith(RobolectricTestRunner.class)
public class DownloadFragmentTest
{
    private final DownloadTestSupport support = new DownloadTestSupport();
    private final DownloadManager manager = support.newManager();
    private final FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    private final DownloadFragment fragment = new DownloadFragment();

    public DownloadFragmentTest()
    {
        // Registers StatFs block counts for the external storage directory before any download
        // runs.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
        Robolectric.buildService(AppDownloadService.class).create();
        activity.getSupportFragmentManager().beginTransaction()
            .add(android.R.id.content, fragment).commit();
        // Runs the commit at once, so the fragment's list view exists when a test reads it.
        activity.getSupportFragmentManager().executePendingTransactions();
    }

    @After
    public void stop()
    {
        support.stop();
    }

    private Download add(String pathAndQuery)
    {
        Download download = new Download(Uri.parse(support.url(pathAndQuery)), null,
            "Movies", "video/mp4", null);
        manager.add(download);
        return download;
    }

    private View row(int position)
    {
        ListView list = fragment.getListView();
        // Measuring and laying out the list makes it create its child views; the position is
        // shifted by the first visible one because getChildAt indexes only the views on screen.
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    private String text(int position, int id)
    {
        return ((TextView) row(position).findViewById(id)).getText().toString();
    }

    /** Opens the row's context menu and picks the entry with the label. */
    private void pick(int position, String label)
    {
        fragment.getListView().showContextMenuForChild(row(position));
        // Robolectric shows the context menu as an AlertDialog, so the entries are read from that
        // dialog's list.
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        ListView entries = menu.getListView();
        for (int i = 0; i < entries.getCount(); ++i)
        {
            if (label.equals(String.valueOf(entries.getItemAtPosition(i))))
            {
                shadowOf(entries).performItemClick(i);
                return;
            }
        }
        throw new AssertionError("no " + label + " in the menu");
    }

    @Test
    public void listsDownloadsAndActsFromTheContextMenu() throws Exception
    {
        Download finished = add("/clip.mp4");
        awaitComplete(finished);
        Download running = add("/long.mp4?wait");
        await(() -> running.getStatus() == 3);

        assertEquals("clip.mp4", text(0, R.id.filename));
        // Both rows derive from the server's 20000 bytes: 20000/1024 shows as 19.5 KB, and the
        // held half, 10000/1024 = 9.77, shows as 9.7 KB, so the size is cut to one decimal rather
        // than rounded; 10000 of 20000 is 50.0% and a progress of 5000.
        assertEquals("Completed: 19.5 KB", text(0, R.id.status));
        assertEquals(View.GONE, row(0).findViewById(R.id.progressbar).getVisibility());
        assertEquals("Downloading: 9.7 KB of 19.5 KB (50.0%)", text(1, R.id.status));
        assertEquals(5000, ((ProgressBar) row(1).findViewById(R.id.progressbar)).getProgress());

        pick(0, "Play");
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals(Uri.fromFile(finished.getSavedFile()), open.getData());
        assertEquals("video/mp4", open.getType());

        pick(0, "Info");
        String info = String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        assertTrue(info, info.contains(finished.getSavedFile().getPath()));

        // Cancelling alone leaves the server thread waiting on the gate; opening it lets the
        // response end, so the download can finish with the cancel's error code 3.
        pick(1, "Cancel");
        support.gate.countDown();
        awaitComplete(running);
        assertEquals(3, running.getErrorCode());

        pick(0, "Delete");
        assertFalse(manager.getDownloads().contains(finished));
        // Deleting removes the finished download from the manager and leaves one record in the
        // history store.
        assertEquals(1, DownloadHistoryStore.open(support.app).getHistory().size());

        // A 402 answer makes the fragment show a dialog naming the file.
        Download refused = add("/paid.mp4?status=402");
        awaitComplete(refused);
        assertEquals("Payment required: paid.mp4",
            String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
    }
}
