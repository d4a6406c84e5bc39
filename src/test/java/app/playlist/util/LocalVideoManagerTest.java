/*
 * Tests LocalVideoManager's lifecycle for local videos. A spec built with newVideo and its builder
 * calls is registered as a video_caches row. rename changes the title, and remove deletes the row
 * and the file and takes the video out of its playlists, renumbering what is left. The register
 * helper passes Runnable::run as the executor and collects the new id through the imported
 * callback, so each registration finishes before its id is read.
 */
package app.playlist.util;

import static android.os.Looper.getMainLooper;
import static app.playlist.Fixtures.*;
import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import app.playlist.provider.VideoCacheContentProvider.Contract;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LocalVideoManagerTest {
  private final Context context = RuntimeEnvironment.getApplication();
  /**
   * Receives each registered id in the order the callbacks fire; register returns the last one.
   */
  private final List<Long> imported = new ArrayList<>();

  private File file(String name, int size) throws IOException {
    File f = new File(context.getCacheDir(), name);
    // Zero bytes of the given length, so the file's size alone fixes the expected filesize.
    Files.write(f.toPath(), new byte[size]);
    return f;
  }

  /** Registers the spec as the app does, running its background step in place. */
  private long register(LocalVideoManager.VideoSpec spec) {
    spec.register(context, Runnable::run, imported::add);
    // Idles the main looper so anything the registration posted there has run before the last id
    // is read.
    shadowOf(getMainLooper()).idle();
    return imported.get(imported.size() - 1);
  }

  /** {title, filesize, destination_uri, thumbnail_uri} of the video_caches row, or null when it is gone. */
  private String[] row(long id) {
    try (Cursor c = context.getContentResolver().query(uri(context, Contract.VideoCaches.CONTENT_URI),
        new String[] {"title", "filesize", "destination_uri", "thumbnail_uri"}, "_id = ?",
        new String[] {String.valueOf(id)}, null)) {
      return c.moveToFirst() ? new String[] {c.getString(0), c.getString(1), c.getString(2), c.getString(3)} : null;
    }
  }

  @Test
  public void registerRenameAndRemoveLocalVideos() throws IOException {
    LocalVideoManager manager = LocalVideoManager.getInstance();
    File clip = file("clip.mp4", 1234);
    File other = file("other.mp4", 10);

    long first = register(manager.newVideo(clip, "video/mp4"));
    assertEquals(asList("clip.mp4", "1234", "file://" + clip.getAbsolutePath()), asList(row(first)).subList(0, 3));
    // title and filesize on the builder override the values taken from the file.
    long second = register(manager.newVideo(other, "video/mp4").title("Other").filesize(2048L));
    assertEquals(asList("Other", "2048"), asList(row(second)).subList(0, 2));

    manager.rename(context, first, "Renamed");
    assertEquals("Renamed", row(first)[0]);

    long kept = video(context, "kept", "thumb-kept");
    long playlistId = PlaylistUtil.create(context, "Mix");
    // kept, a row made without the manager, lies between the two registered videos in the
    // playlist.
    PlaylistUtil.addVideos(context, playlistId, new long[] {first, kept, second});

    // The test expects the row and the file to be gone afterwards, and the playlist to drop from
    // three videos to two, with kept now first.
    manager.remove(context, new long[] {first}, true);
    assertNull(row(first));
    assertFalse(clip.exists());
    assertEquals(asList(kept, second), videoIds(context, playlistId));
    assertEquals("2", playlist(context, playlistId)[1]);
    assertEquals("thumb-kept", playlist(context, playlistId)[2]);
  }

  @Test
  public void registerKeepsTheCallersThumbnailAndTakesMediaUris() throws IOException {
    LocalVideoManager manager = LocalVideoManager.getInstance();
    // A thumbnail given to the builder is stored unchanged.
    long fromFile = register(manager.newVideo(file("thumbed.mp4", 10), "video/mp4").thumbnail("x-thumbnail:///given"));
    assertEquals("x-thumbnail:///given", row(fromFile)[3]);

    String media = "content://media/external/video/media/42";
    // With no file, the media URI becomes destination_uri, while the title and size come from the
    // builder.
    long fromMedia = register(manager.newVideo(null, "video/mp4").mediaUri(Uri.parse(media)).title("Media").filesize(77L));
    assertEquals(asList("Media", "77", media), asList(row(fromMedia)).subList(0, 3));
  }
}
