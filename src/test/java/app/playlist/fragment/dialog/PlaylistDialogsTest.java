/*
 * Robolectric tests that drive the playlist dialog fragments from a bare FragmentActivity and
 * check their effects by reading the content provider back through the Fixtures helpers. Each step
 * shows a dialog, presses a button or a list row, then checks the latest toast and the playlist
 * and member rows. Because setUp empties the playlists table, playlistIds begins empty and its
 * indexes follow the order in which a test created playlists, so get(0), get(1) and get(2) name
 * the first, second and third.
 */
package app.playlist.fragment.dialog;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static android.os.Looper.getMainLooper;
import static app.playlist.Fixtures.*;
import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.database.Cursor;
import android.support.v4.app.FragmentActivity;
import android.widget.EditText;

import app.playlist.entity.Playlist;
import app.playlist.provider.VideoCacheContentProvider.Contract;
import app.playlist.util.PlaylistUtil;

import com.app.core.resources.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PlaylistDialogsTest {
  /**
   * Hosts every dialog; setUp builds a fresh one before each test.
   */
  private FragmentActivity activity;

  @Before
  public void setUp() {
    // setup() takes the activity through create, start and resume, so its fragment manager can
    // commit the dialog transactions that show performs.
    activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    // these tests start without the "Default" playlist that the application's start makes
    activity.getContentResolver().delete(uri(activity, Contract.Playlists.CONTENT_URI), null, null);
  }

  /** Ids of the playlists, oldest first. */
  private List<Long> playlistIds() {
    // Reads the id from column 0 of PlaylistUtil's cursor; the oldest-first order is what lets the
    // tests index the playlists they made.
    List<Long> ids = new ArrayList<>();
    try (Cursor c = PlaylistUtil.openCursorForPlaylistIdentifiersAndTitles(activity)) {
      while (c.moveToNext()) {
        ids.add(c.getLong(0));
      }
    }
    return ids;
  }

  /** Types the name into the shown create dialog and confirms it. */
  private void create(AlertDialog d, String name) {
    ((EditText) d.findViewById(R.id.playlist_name)).setText(name);
    // click idles the main looper, so the dialog's listener and any toast it raises have run
    // before the caller asserts.
    click(d, BUTTON_POSITIVE);
  }

  @Test
  public void createRenameAndRemovePlaylists() {
    // Confirming an empty name is expected to set an error on the field and to insert no playlist
    // row.
    AlertDialog d = show(activity, PlaylistCreateDialogFragment.newInstance());
    click(d, BUTTON_POSITIVE);
    EditText field = (EditText) d.findViewById(R.id.playlist_name);
    assertEquals("Enter a playlist name", String.valueOf(field.getError()));
    assertEquals(asList(), playlistIds());

    create(show(activity, PlaylistCreateDialogFragment.newInstance()), "Road trip");
    assertEquals("Playlist created", ShadowToast.getTextOfLatestToast());
    // After setUp's delete this is the only playlist, so index 0 is the one just created.
    long id = playlistIds().get(0);

    d = show(activity, PlaylistRenameDialogFragment.newInstance(id));
    field = (EditText) d.findViewById(R.id.playlist_name);
    // The rename dialog is expected to be filled with the playlist's current name.
    assertEquals("Road trip", field.getText().toString());
    field.setText("Holidays");
    click(d, BUTTON_POSITIVE);
    assertEquals("Holidays", playlist(activity, id)[0]);

    // With id as the default playlist, removing both id and other is expected to delete only other
    // and keep the default.
    long other = PlaylistUtil.create(activity, "Other");
    PlaylistUtil.setDefaultPlaylistId(activity, id);
    click(show(activity, PlaylistRemoveDialogFragment.newInstance(new long[] {id, other})), BUTTON_POSITIVE);
    assertEquals(asList(id), playlistIds());
  }

  @Test
  public void addMoveCopyRemoveAndReorderVideos() {
    // Each video gets its own thumbnail string, so the playlist thumbnail checks show which video
    // is first in play order.
    long a = video(activity, "a", "thumb-a");
    long b = video(activity, "b", "thumb-b");
    long c = video(activity, "c", "thumb-c");
    long first = PlaylistUtil.create(activity, "First");

    // picking a row adds the videos
    AlertDialog d = show(activity, PlaylistSelectDialogFragment.newInstance(new long[] {a, b}));
    // The row id argument is the playlist id; position 0 is First because it is the only playlist.
    d.getListView().performItemClick(null, 0, first);
    assertEquals("Videos added to First", ShadowToast.getTextOfLatestToast());
    assertEquals(asList(a, b), videoIds(activity, first));
    // A count of 2 and the thumbnail of a, the first video added.
    assertArrayEquals(new String[] {"First", "2", "thumb-a"}, playlist(activity, first));

    // "new playlist" creates one that holds the videos
    click(show(activity, PlaylistSelectDialogFragment.newInstance(new long[] {c})), BUTTON_POSITIVE);
    // The select dialog's positive button leads to a create dialog, which shown finds under the
    // same "playlist" tag, and the new playlist receives c.
    create(shown(activity), "Second");
    // Index 1 because Second is the second playlist created.
    long second = playlistIds().get(1);
    assertArrayEquals(new String[] {"Second", "1", "thumb-c"}, playlist(activity, second));
    create(show(activity, PlaylistCreateDialogFragment.newInstance(new long[] {b})), "Third");
    assertEquals("Videos added to Third", ShadowToast.getTextOfLatestToast());
    // A create dialog given video ids adds them to the playlist it creates.
    assertEquals(asList(b), videoIds(activity, playlistIds().get(2)));

    // move b into Second, then copy a there
    PlaylistUtil.openMovePopup(activity, activity.getSupportFragmentManager(),
        new long[] {members(activity, first).get(1)[0]});
    shown(activity).getListView().performItemClick(null, 1, second);
    assertEquals("Videos moved to Second", ShadowToast.getTextOfLatestToast());
    PlaylistUtil.openCopyPopup(activity, activity.getSupportFragmentManager(),
        new long[] {members(activity, first).get(0)[0]});
    shown(activity).getListView().performItemClick(null, 1, second);
    // Move appended b after c and copy appended a after b, giving c, b, a; First keeps only a, so
    // its thumbnail stays thumb-a.
    assertEquals(asList(a), videoIds(activity, first));
    assertArrayEquals(new String[] {"First", "1", "thumb-a"}, playlist(activity, first));
    assertEquals(asList(c, b, a), videoIds(activity, second));

    // a goes from the third place to the first; play_order stays 1..n
    PlaylistUtil.changePlayOrder(activity, members(activity, second).get(2)[0], 3, 1);
    assertEquals(asList(a, c, b), videoIds(activity, second));
    assertEquals(3, members(activity, second).get(2)[2]);
    // The playlist thumbnail follows the video now first in play order.
    assertEquals("thumb-a", playlist(activity, second)[2]);

    // Removes c, the member at index 1; b closes the gap, going from order 3 to 2.
    click(show(activity, PlaylistVideoRemoveDialogFragment.newInstance(
        new long[] {members(activity, second).get(1)[0]})), BUTTON_POSITIVE);
    assertEquals(asList(a, b), videoIds(activity, second));
    assertEquals(2, members(activity, second).get(1)[2]);

    // Deleting a everywhere leaves First empty, with count 0 and a null thumbnail, and renumbers b
    // in Second to order 1, making its thumbnail the playlist's.
    PlaylistUtil.deleteFromAllPlaylists(activity, a);
    assertArrayEquals(new String[] {"First", "0", null}, playlist(activity, first));
    assertArrayEquals(new String[] {"Second", "1", "thumb-b"}, playlist(activity, second));
    assertEquals(1, members(activity, second).get(0)[2]);
  }

  @Test
  public void removeWithNoPlaylistSelectedOnlyShowsAToast() {
    // An empty selection is expected to raise only a toast and to show no dialog.
    PlaylistUtil.openRemovePopup(activity, activity.getSupportFragmentManager(), new long[0]);
    activity.getSupportFragmentManager().executePendingTransactions();
    shadowOf(getMainLooper()).idle();
    assertEquals("Select a playlist first", ShadowToast.getTextOfLatestToast());
    assertNull(ShadowDialog.getLatestDialog());
  }

  /** An activity that hosts the picker and takes what it picks. */
  public static class PickerHost extends FragmentActivity
      implements GenericPlaylistSelectDialogFragment.DelegateProvider {
    /**
     * Collects every playlist the picker hands to the delegate, in order.
     */
    final List<Playlist> picked = new ArrayList<>();

    @Override
    public GenericPlaylistSelectDialogFragment.Delegate getDelegate(GenericPlaylistSelectDialogFragment fragment) {
      // The lambda ignores the fragment argument and records only the playlist.
      return (f, playlist) -> picked.add(playlist);
    }
  }

  @Test
  public void pickerHostedByAnActivityHandsOnThePlaylistItCreated() {
    // The picker runs inside PickerHost, so the playlist it creates is expected to reach the
    // delegate that PickerHost supplies.
    PickerHost host = Robolectric.buildActivity(PickerHost.class).setup().get();
    click(show(host, GenericPlaylistSelectDialogFragment.newInstance(true)), BUTTON_POSITIVE);
    create(shown(host), "Study");
    assertEquals("Study", host.picked.get(0).name);
    // The id handed on must be that of the only playlist in the table.
    assertEquals(playlistIds(), asList(host.picked.get(0).id));
  }
}
