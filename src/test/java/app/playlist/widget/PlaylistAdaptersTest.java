/*
 * Tests how PlaylistAdapter and PlaylistVideoAdapter bind provider rows into row views: the title,
 * count, size, resolution and duration texts, the tags that carry ids to click handlers, and the
 * swap of the menu button for the checkbox and drag handle in action mode. Rebinding a playlist
 * row must clear the thumbnail URL of the playlist it showed before. CustomNetworkImageView is
 * expected to set its duration TextView's bottom margin to the space left below the fitted image.
 * These tests keep the start's "Default" playlist, so it occupies row 0.
 */
package app.playlist.widget;

import static app.playlist.Fixtures.uri;
import static app.playlist.Fixtures.video;
import static org.junit.Assert.*;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.ShapeDrawable;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.playlist.provider.VideoCacheContentProvider.Contract;
import app.playlist.util.PlaylistUtil;

import com.android.volley.toolbox.NetworkImageView;
import com.app.core.resources.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PlaylistAdaptersTest {
  private final Context context = RuntimeEnvironment.getApplication();

  private static String text(View row, int id) {
    return ((TextView) row.findViewById(id)).getText().toString();
  }

  @Test
  public void adaptersBindPlaylistsAndTheirVideos() {
    // The playlist gets two videos, Song first, so the count reads "2 videos".
    long playlistId = PlaylistUtil.create(context, "Mix");
    long videoId = video(context, "Song", null);
    PlaylistUtil.addVideos(context, playlistId, new long[] {videoId, video(context, "b", null)});
    ListView parent = new ListView(context);

    PlaylistAdapter playlists = new PlaylistAdapter(context, PlaylistUtil.openCursorForPlaylists(context), null);
    View row = playlists.getView(1, null, parent); // row 0: the start's "Default" playlist
    assertEquals("Mix", text(row, R.id.text_title));
    assertEquals("2 videos", text(row, R.id.text_video_count));
    // The name and id tags are set on the row and on its menu button.
    assertEquals("Mix", row.getTag(R.id.TAG_PLAYLIST_NAME));
    assertEquals(playlistId, row.findViewById(R.id.button_menu).getTag(R.id.TAG_PLAYLIST_ID));

    // Ordered by play_order so position 0 is Song.
    Cursor cursor = context.getContentResolver().query(uri(context, Contract.Playlists.Members.CONTENT_URI),
        null, "playlist_id = ?", new String[] {String.valueOf(playlistId)}, "play_order");
    PlaylistVideoAdapter videos = new PlaylistVideoAdapter(context, cursor, null);
    videos.setMenuButtonOnClickListener(v -> { });
    CheckableFrameLayout item = (CheckableFrameLayout) videos.getView(0, null, parent);
    assertEquals("Song", text(item, R.id.text_video_title));
    assertEquals("author Song", text(item, R.id.text_author_name));
    // 1500000 bytes is 1.5 MB under the unit steps of 1000, followed by the 720 height.
    assertEquals("1.5 MB (720p)", text(item, R.id.text_cache_size));
    // 65 s is shown as 01:05.
    assertEquals("01:05", text(item, R.id.text_duration));
    assertEquals(View.VISIBLE, item.findViewById(R.id.button_menu).getVisibility());
    assertEquals(View.GONE, item.findViewById(R.id.checkbox).getVisibility());
    assertEquals(View.GONE, item.findViewById(R.id.image_drag).getVisibility());
    // The member tag carries the video cache id of the bound row.
    assertEquals(videoId, ((PlaylistVideoAdapter.MemberInfo) item.getTag(R.id.TAG_PLAYLIST_MEMBER_INFO)).videoCacheId);

    // Rebinding the same view after entering action mode hides the menu button and shows the
    // checkbox and drag handle.
    videos.setActionMode(true);
    videos.getView(0, item, parent);
    assertEquals(View.GONE, item.findViewById(R.id.button_menu).getVisibility());
    assertEquals(View.VISIBLE, item.findViewById(R.id.checkbox).getVisibility());
    assertEquals(View.VISIBLE, item.findViewById(R.id.image_drag).getVisibility());
    // Toggling the CheckableFrameLayout is expected to check the checkbox inside it.
    item.toggle();
    assertTrue(((CheckBox) item.findViewById(R.id.checkbox)).isChecked());
  }

  @Test
  public void reboundPlaylistRowDropsTheThumbnailOfItsLastPlaylist() {
    long playlistId = PlaylistUtil.create(context, "Thumbs");
    // The playlist's thumbnail comes from its only video.
    PlaylistUtil.addVideos(context, playlistId, new long[] {video(context, "Clip", "x-thumbnail:///clip")});
    PlaylistAdapter playlists = new PlaylistAdapter(context, PlaylistUtil.openCursorForPlaylists(context), null);
    ListView parent = new ListView(context);
    View row = playlists.getView(1, null, parent);
    NetworkImageView image = row.findViewById(R.id.image_thumbnail);
    assertEquals("x-thumbnail:///clip", image.getImageURL());
    // The view shown for Thumbs is reused for row 0.
    playlists.getView(0, row, parent); // the "Default" playlist has no thumbnail
    assertNull(image.getImageURL());
  }

  @Test
  public void videoRowShowsSizesOfTwoGigabytesAndMore() {
    long playlistId = PlaylistUtil.create(context, "Big");
    long videoId = video(context, "Film", null);
    ContentValues values = new ContentValues();
    // 3000000000 exceeds Integer.MAX_VALUE (2147483647), so the size must be stored and read as a
    // long.
    values.put("filesize", 3000000000L);
    values.put("video_height", 1080);
    context.getContentResolver().update(uri(context, Contract.VideoCaches.CONTENT_URI), values,
        "_id = ?", new String[] {String.valueOf(videoId)});
    PlaylistUtil.addVideos(context, playlistId, new long[] {videoId});

    Cursor cursor = context.getContentResolver().query(uri(context, Contract.Playlists.Members.CONTENT_URI),
        null, "playlist_id = ?", new String[] {String.valueOf(playlistId)}, null);
    View item = new PlaylistVideoAdapter(context, cursor, null).getView(0, null, new ListView(context));
    // 3000000000 / 1000000000 = 3.0 GB, followed by the 1080 height.
    assertEquals("3.0 GB (1080p)", text(item, R.id.text_cache_size));
  }

  @Test
  public void durationViewFollowsTheBottomOfTheFittedImage() {
    RelativeLayout parent = new RelativeLayout(context);
    CustomNetworkImageView image = new CustomNetworkImageView(context);
    TextView duration = new TextView(context);
    parent.addView(image);
    parent.addView(duration, new RelativeLayout.LayoutParams(10, 10));
    // The view is laid out at 200 x 200, giving the drawable a box to be fitted into.
    image.layout(0, 0, 200, 200);
    image.setTextView(duration);

    // 100 x 50 scaled by min(200 / 100, 200 / 50) = 2 gives 200 x 100; centred in 200 x 200, that
    // leaves (200 - 100) / 2 = 50 px above and below.
    ShapeDrawable drawable = new ShapeDrawable();
    drawable.setIntrinsicWidth(100);
    drawable.setIntrinsicHeight(50);
    image.setImageDrawable(drawable);
    // fitted to 200 x 100 in a 200 x 200 view: 50 px empty below
    assertEquals(50, ((RelativeLayout.LayoutParams) duration.getLayoutParams()).bottomMargin);
  }
}
