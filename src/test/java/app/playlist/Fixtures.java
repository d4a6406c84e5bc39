package app.playlist;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;

import app.playlist.provider.VideoCacheContentProvider;
import app.playlist.provider.VideoCacheContentProvider.Contract;

import java.util.ArrayList;
import java.util.List;

/** Rows of the real VideoCacheContentProvider and the dialogs that the code shows. */
public final class Fixtures {
  private Fixtures() {}

  /**
   * Builds the provider URI that the resolver calls in these tests go through.
   */
  public static Uri uri(Context c, Uri contentUri) {
    return VideoCacheContentProvider.getContentUri(c, contentUri);
  }

  /** A video_caches row with the given title, 1.5 MB, 720p, 65 s and the given thumbnail. */
  public static long video(Context c, String title, String thumbnailUri) {
    ContentValues v = new ContentValues();
    v.put("title", title);
    v.put("author_name", "author " + title);
    v.put("filesize", 1500000L);
    v.put("video_height", 720);
    v.put("video_duration", 65);
    v.put("thumbnail_uri", thumbnailUri);
    // The insert returns the new row's URI, and parseId takes the row id from its last segment.
    return ContentUris.parseId(c.getContentResolver().insert(uri(c, Contract.VideoCaches.CONTENT_URI), v));
  }

  /** The playlist's members as {member id, video cache id, play_order}, in play order. */
  public static List<long[]> members(Context c, long playlistId) {
    List<long[]> rows = new ArrayList<>();
    try (Cursor cur = c.getContentResolver().query(uri(c, Contract.Playlists.Members.CONTENT_URI),
        new String[] {"_id", "video_cache_id", "play_order"}, "playlist_id = ?",
        new String[] {String.valueOf(playlistId)}, "play_order")) {
      while (cur.moveToNext()) {
        // Columns are read by position, so this order must match the projection above.
        rows.add(new long[] {cur.getLong(0), cur.getLong(1), cur.getLong(2)});
      }
    }
    return rows;
  }

  /**
   * Only the video cache ids, in play order.
   */
  public static List<Long> videoIds(Context c, long playlistId) {
    List<Long> ids = new ArrayList<>();
    for (long[] m : members(c, playlistId)) {
      ids.add(m[1]);
    }
    return ids;
  }

  /** The playlist row's {name, video_count, thumbnail_uri}, or null when it is gone. */
  public static String[] playlist(Context c, long playlistId) {
    try (Cursor cur = c.getContentResolver().query(uri(c, Contract.Playlists.CONTENT_URI),
        new String[] {"name", "video_count", "thumbnail_uri"}, "_id = ?",
        new String[] {String.valueOf(playlistId)}, null)) {
      // video_count comes back as text, e.g. "2". A null thumbnail_uri stays null in the array.
      return cur.moveToFirst() ? new String[] {cur.getString(0), cur.getString(1), cur.getString(2)} : null;
    }
  }

  public static AlertDialog show(FragmentActivity a, DialogFragment f) {
    // The tag must match the one shown() looks up.
    f.show(a.getSupportFragmentManager(), "playlist");
    return shown(a);
  }

  /** The AlertDialog of the dialog fragment last shown under the tag "playlist". */
  public static AlertDialog shown(FragmentActivity a) {
    // Commits the pending show, so the fragment is attached and getDialog() returns a dialog.
    a.getSupportFragmentManager().executePendingTransactions();
    // Runs work posted to the main looper before the dialog is inspected.
    shadowOf(getMainLooper()).idle();
    return (AlertDialog) ((DialogFragment) a.getSupportFragmentManager().findFragmentByTag("playlist")).getDialog();
  }

  public static void click(AlertDialog d, int which) {
    d.getButton(which).performClick();
    // Lets the work the click posts (toasts, follow-up dialogs) finish before the caller asserts.
    shadowOf(getMainLooper()).idle();
  }
}
