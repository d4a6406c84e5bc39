package app.playlist.provider;

import static org.junit.Assert.*;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import app.playlist.provider.VideoCacheContentProvider.Contract;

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
    assertEquals("content://com.app.core.vccp/playlists", playlists.toString());
    assertEquals(Contract.Playlists.CONTENT_TYPE, resolver.getType(playlists));
    assertEquals(Contract.Playlists.CONTENT_ITEM_TYPE, resolver.getType(Uri.withAppendedPath(playlists, "5")));

    Uri unknown = Uri.parse("content://com.app.core.vccp/songs");
    Uri notAnId = Uri.withAppendedPath(playlists, "five");
    assertThrows(IllegalArgumentException.class, () -> resolver.getType(unknown));
    assertThrows(IllegalArgumentException.class, () -> resolver.query(notAnId, null, null, null, null));
    assertThrows(IllegalArgumentException.class, () -> resolver.insert(unknown, new ContentValues()));
    assertThrows(IllegalArgumentException.class, () -> resolver.update(unknown, new ContentValues(), null, null));
    assertThrows(IllegalArgumentException.class, () -> resolver.delete(unknown, null, null));
  }
}
