/*
 * Checks how VideoCacheContentProvider routes URIs through the ContentResolver. getContentUri
 * yields a URI built from the provider's authority and the table path, and getType tells a
 * collection from a single row. An unknown path is refused with IllegalArgumentException by
 * getType, insert, update and delete, and so is a query whose id segment is not a number.
 * Appending a numeric id to the playlists or members URI narrows a query to that one row.
 */
package app.playlist.provider;

import static app.playlist.Fixtures.members;
import static app.playlist.Fixtures.video;
import static org.junit.Assert.*;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import app.playlist.provider.VideoCacheContentProvider.Contract;
import app.playlist.util.PlaylistUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class VideoCacheContentProviderTest {
  private final Context context = RuntimeEnvironment.getApplication();

  @Test
  public void typesFollowTheUriAndUnknownUrisAreRefused() {
    ContentResolver resolver = context.getContentResolver();
    Uri playlists = VideoCacheContentProvider.getContentUri(context, Contract.Playlists.CONTENT_URI);
    // Authority first, then the table path.
    assertEquals("content://com.app.core.vccp/playlists", playlists.toString());
    assertEquals(Contract.Playlists.CONTENT_TYPE, resolver.getType(playlists));
    // A numeric segment after the collection path selects the single-item type.
    assertEquals(Contract.Playlists.CONTENT_ITEM_TYPE, resolver.getType(Uri.withAppendedPath(playlists, "5")));

    Uri unknown = Uri.parse("content://com.app.core.vccp/songs");
    // "five" does not match the numeric id segment, so the query is refused rather than run
    // against the table.
    Uri notAnId = Uri.withAppendedPath(playlists, "five");
    assertThrows(IllegalArgumentException.class, () -> resolver.getType(unknown));
    assertThrows(IllegalArgumentException.class, () -> resolver.query(notAnId, null, null, null, null));
    assertThrows(IllegalArgumentException.class, () -> resolver.insert(unknown, new ContentValues()));
    assertThrows(IllegalArgumentException.class, () -> resolver.update(unknown, new ContentValues(), null, null));
    assertThrows(IllegalArgumentException.class, () -> resolver.delete(unknown, null, null));
  }

  @Test
  public void aUriWithAnIdQueriesThatRowAlone() {
    long first = PlaylistUtil.create(context, "First");
    long second = PlaylistUtil.create(context, "Second");
    Uri playlists = VideoCacheContentProvider.getContentUri(context, Contract.Playlists.CONTENT_URI);
    // Both playlists exist, yet only the row named by the appended id is returned.
    try (Cursor c = context.getContentResolver().query(ContentUris.withAppendedId(playlists, second),
        new String[] {"_id", "name"}, null, null, null)) {
      assertEquals(1, c.getCount());
      c.moveToFirst();
      assertEquals("Second", c.getString(1));
    }
    long video = video(context, "Clip", null);
    // The same video sits in both playlists, so the member lookup must use the member id rather
    // than the video id.
    PlaylistUtil.addVideos(context, first, new long[] {video});
    PlaylistUtil.addVideos(context, second, new long[] {video});
    Uri members = VideoCacheContentProvider.getContentUri(context, Contract.Playlists.Members.CONTENT_URI);
    long member = members(context, second).get(0)[0];
    try (Cursor c = context.getContentResolver().query(ContentUris.withAppendedId(members, member),
        new String[] {"playlist_name"}, null, null, null)) {
      assertEquals(1, c.getCount());
      c.moveToFirst();
      assertEquals("Second", c.getString(0));
    }
  }
}
