/*
 * Manages a local cache of video records held in a content provider: renaming them, removing them
 * with their playlist memberships and files, and importing new ones. An import starts from a
 * VideoSpec filled through chained setters. Its register method runs an AsyncTask that fills in
 * missing attributes and makes a thumbnail in the background. The task's onPostExecute then calls
 * importVideo, which copies the spec, inserts the row and passes the new id to the completion
 * handler. Generated thumbnails are stored as x-thumbnail URLs carrying URL-safe Base64 PNG data.
 */
package app.playlist.util;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Base64OutputStream;

import app.playlist.provider.VideoCacheContentProvider;
import app.playlist.provider.VideoCacheContentProvider.Contract.Playlists;
import app.playlist.provider.VideoCacheContentProvider.Contract.VideoCaches;

import com.async.compat.AsyncTaskExecutor;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Executor;

public class LocalVideoManager {
  private static final String TAG = LocalVideoManager.class.getSimpleName();

  /**
   * Created once when the class loads; getInstance hands out this same object every time.
   */
  private static LocalVideoManager sharedInstance = new LocalVideoManager();

  public static LocalVideoManager getInstance() {
    return sharedInstance;
  }

  /**
   * Seconds since the epoch, the same unit setUpdated and toContentValues write to the created and
   * updated columns.
   */
  public long currentTimestamp() {
    return System.currentTimeMillis() / 1000L;
  }


  /**
   * Update the video cache record's title in local cache.
   * @param context
   * @param videoCacheId
   * @param newTitle
   */
  public void rename(Context context, long videoCacheId, String newTitle) {
    ContentValues contentValues = new ContentValues();
    // Sets updated to now before the title, so the single update call changes both columns.
    setUpdated(contentValues);
    contentValues.put("title", newTitle);

    Uri baseUri = VideoCacheContentProvider.getContentUri(context, VideoCaches.CONTENT_URI);
    // Appending the id narrows the update to that one row.
    Uri uri = ContentUris.withAppendedId(baseUri, videoCacheId);
    context.getContentResolver().update(uri, contentValues, null, null);
  }

  /**
   * Remove a list of video records from the database, as well as their
   * playlist memberships, and rebuild the affected playlists.
   *
   * @param context
   * @param cacheIds
   * @param deleteFiles
   */
  public void remove(Context context, long[] cacheIds, boolean deleteFiles) {
    ContentResolver contentResolver = context.getContentResolver();
    // One ? per id, each bound to the id as text, and the same list is reused by both queries and
    // both deletes; for ids {4, 9} the selection is _id IN (?,?) with args "4" and "9".
    String[] selectionQs = new String[cacheIds.length];
    String[] selectionArgs = new String[cacheIds.length];
    for (int i = 0; i < cacheIds.length; ++i) {
      selectionQs[i] = "?";
      selectionArgs[i] = String.valueOf(cacheIds[i]);
    }

    // find the video files associated with these records, so we can delete them afterwards
    Set<String> videoFiles = new HashSet<String>();
    // Only file: thumbnails are collected; other schemes, such as the x-thumbnail URLs built here,
    // have no file to remove.
    Set<Uri> thumbnailFiles = new HashSet<Uri>();
    // Paths are read before the rows are deleted, because afterwards they could no longer be
    // looked up.
    Cursor videoCacheCursor = contentResolver.query(
        VideoCacheContentProvider.getContentUri(context, VideoCaches.CONTENT_URI),
        new String[]{ "destination_uri", "thumbnail_uri" },
        "_id IN (" + TextUtils.join(",", selectionQs) + ")",
        selectionArgs,
        null);
    // The finally closes the cursor even if reading a column throws.
    try {
      while(videoCacheCursor.moveToNext()) {
        String destinationUri = videoCacheCursor
            .getString(videoCacheCursor.getColumnIndex("destination_uri"));
        String thumbnailUri = videoCacheCursor
            .getString(videoCacheCursor.getColumnIndex("thumbnail_uri"));

        if (!TextUtils.isEmpty(destinationUri)) {
          videoFiles.add(destinationUri);
        }

        if (!TextUtils.isEmpty(thumbnailUri)) {
          Uri thumbnailUriObject = Uri.parse(thumbnailUri);
          if ("file".equals(thumbnailUriObject.getScheme())) {
            thumbnailFiles.add(thumbnailUriObject);
          }
        }
      }
    } finally {
      if (videoCacheCursor != null) {
        videoCacheCursor.close();
      }
    }

    // find the list of playlists affected by this record
    Set<Long> playlistIdsToUpdate = new HashSet<Long>();
    // Playlist ids are gathered before deletion for the same reason; the set keeps one entry when
    // several removed videos share a playlist.
    videoCacheCursor = contentResolver.query(
        VideoCacheContentProvider.getContentUri(context, Playlists.Members.CONTENT_URI),
        new String[]{ "playlist_id" },
        "video_cache_id IN (" + TextUtils.join(",", selectionQs) + ")",
        selectionArgs,
        null);
    try {
      while (videoCacheCursor.moveToNext()) {
        playlistIdsToUpdate.add(videoCacheCursor.getLong(
            videoCacheCursor.getColumnIndex("playlist_id")));
      }
    } finally {
      if (videoCacheCursor != null) {
        videoCacheCursor.close();
      }
    }

    // delete playlist members and video caches.
    ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
    // Membership rows are deleted first, then the video rows, and both deletes go through a single
    // applyBatch call.
    operations.add(
        ContentProviderOperation.newDelete(
            VideoCacheContentProvider.getContentUri(context, Playlists.Members.CONTENT_URI))
            .withSelection(
                "video_cache_id IN (" + TextUtils.join(",", selectionQs) + ")",
                selectionArgs)
            .build());
    operations.add(
        ContentProviderOperation.newDelete(
            VideoCacheContentProvider.getContentUri(context, VideoCaches.CONTENT_URI))
            .withSelection("_id IN (" + TextUtils.join(",", selectionQs) + ")", selectionArgs)
            .build());
    // Any failure is rethrown unchecked, so when the batch fails the playlist rebuild and file
    // deletion below are skipped.
    try {
      contentResolver.applyBatch(VideoCacheContentProvider.getAuthority(context), operations);
    } catch (Exception e) {
      throw new RuntimeException("video cache remove failed", e);
    }

    // rebuild playlists affected by this record.
    for (long playlistId : playlistIdsToUpdate) {
      PlaylistUtil.rebuildPlaylist(context, playlistId);
    }

    // remove files from the file system.
    if (deleteFiles) {
      for (String videoFilePath : videoFiles) {
        File f = new File(Uri.parse(videoFilePath).getPath());
        if (f.exists()) {
          f.delete();
        }
      }
    }
    for (Uri thumbnailFilePath : thumbnailFiles) {
      File f = new File(thumbnailFilePath.getPath());
      if (f.exists()) {
        f.delete();
      }
    }
  }

  /**
   * Writes the current time in seconds into the updated column.
   */
  private void setUpdated(ContentValues contentValues) {
    contentValues.put("updated", System.currentTimeMillis()/1000);
  }

  /**
   * Receives the row id parsed from the URI returned by the insert.
   */
  public interface ImportCompletionHandler {
    public void onImportComplete(long cacheId);
  }

  /**
   * Inserts a copy of the given video spec, with missing attributes filled in,
   * into the local video cache.
   *
   */
  void importVideo(Context context, final VideoSpec v, ImportCompletionHandler completionHandler) {
    // The spec handed in stays untouched; all filling happens on the copy.
    final VideoSpec video = new VideoSpec(v);

    // When reached through AsyncImportUtil the spec has already been filled, so only attributes
    // still null, such as a duration that failed to extract, are tried again; no thumbnail is
    // created here.
    video.supplyMissingAttributes(context);

    ContentValues contentValues = video.toContentValues();

    // insert the video record
    Uri baseUri = VideoCacheContentProvider.getContentUri(context, VideoCaches.CONTENT_URI);
    Uri resultUri = context.getContentResolver().insert(baseUri, contentValues);
    // parseId reads the id from the last path segment of the returned URI.
    long cacheId = ContentUris.parseId(resultUri);

    // Called directly, on the same thread, once the insert has returned.
    completionHandler.onImportComplete(cacheId);
  }

  private String urlStringFromBitmap(Bitmap thumbnailBitmap) {
    if (thumbnailBitmap == null) {
      return null;
    }

    String thumbnailUrl = null;
    ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
    Base64OutputStream base64OutputStream = null;
    try {
      base64OutputStream = new Base64OutputStream(byteArrayOutputStream, Base64.URL_SAFE | Base64.NO_WRAP);
      // PNG is lossless, so the quality argument 0 has no effect.
      boolean compressStatus = thumbnailBitmap.compress(Bitmap.CompressFormat.PNG, 0, base64OutputStream);
      if (!compressStatus) {
        return null;
      } else {
        try {
          // The stream is closed before the buffer is read because closing writes the last Base64
          // bytes.
          base64OutputStream.close();
        } catch (IOException ioException) {
        }
        // Cleared so the finally block does not close the stream a second time.
        base64OutputStream = null;

        thumbnailUrl = "x-thumbnail:///" + byteArrayOutputStream.toString("UTF-8");
      }
    } catch (UnsupportedEncodingException e) {
    } finally {
      // Reached on the failure paths, including the early return when compression fails.
      if (base64OutputStream != null) {
        try {
          base64OutputStream.close();
        } catch (IOException ioException) {
        }
      }
    }
    return thumbnailUrl;
  }

  /**
   * createVideoThumbnail yields null when no frame can be read, which urlStringFromBitmap turns
   * into a null URL.
   */
  private String createThumbnailFromVideo(File videoFile) {
    Bitmap thumbnailBitmap =
        ThumbnailUtils.createVideoThumbnail(videoFile.getAbsolutePath(), MediaStore.Video.Thumbnails.MICRO_KIND);
    return urlStringFromBitmap(thumbnailBitmap);
  }

  private String createThumbnailFromMediaUri(Context context, Uri mediaUri) {
    String thumbnailUrl = null;

    String mediaUriLastPathSegment = mediaUri.getLastPathSegment();
    if (mediaUriLastPathSegment != null) {
      // The last segment must be a numeric media store id, as in .../video/media/42; any other
      // text makes parseLong throw.
      long mediaStoreVideoId = Long.parseLong(mediaUriLastPathSegment);

      Bitmap thumbnail =
          MediaStore.Video.Thumbnails.getThumbnail(context.getContentResolver(),
              mediaStoreVideoId, MediaStore.Video.Thumbnails.MICRO_KIND, null);
      thumbnailUrl = urlStringFromBitmap(thumbnail);
    }

    return thumbnailUrl;
  }

  private String createThumbnailDelegateUrlFromVideo(File videoFile) {
    return Uri.parse("x-thumbnail://localhost.video/")
        .buildUpon()
        .path(videoFile.getAbsolutePath())
        .build()
        .toString();
  }

  /**
   * Uses a MediaPlayer only to probe the media: returns {width, height, durationMillis}, {0, 0,
   * durationMillis} when either side is not positive, or null when any step throws.
   */
  public static int[] extractVideoSize(Context context,
      Uri mediaUri) {

    int[] size = null;
    MediaPlayer videoInfo = null;
    try {
      try {
        videoInfo = new MediaPlayer();
        videoInfo.setDataSource(context, mediaUri);
        videoInfo.prepare();

        int w = videoInfo.getVideoWidth();
        int h = videoInfo.getVideoHeight();
        int duration = videoInfo.getDuration();

        if (w > 0 && h  > 0) {
          size = new int[]{ w, h, duration };
        } else {
          size = new int[] { 0, 0, duration };
        }
      } finally {
        if (videoInfo != null) {
          // Released in finally so the player's resources are freed whether or not prepare
          // succeeded.
          videoInfo.release();
          videoInfo = null;
        }
      }
    } catch (Exception e) {
      // setting of the mediaPlayer data source can
      // throw:
      // IllegalArgumentException
      // IllegalStateException
      // IOException
    }

    return size;
  }

  /**
   * Binds the spec to this manager, which createThumbnail later uses to build the thumbnail.
   */
  public VideoSpec newVideo(File filePath, String mimeType) {
    return new VideoSpec(this, filePath, mimeType);
  }

  /**
   * Runs the slow probing and thumbnail work in doInBackground, then inserts the row from
   * onPostExecute, which AsyncTask runs on the main thread.
   */
  public static class AsyncImportUtil extends AsyncTask<Void, Void, Void> {

    private Context ctx;
    private LocalVideoManager manager;
    private VideoSpec videoSpec;
    private ImportCompletionHandler completionHandler;

    private AsyncImportUtil() {}

    AsyncImportUtil(Context ctx, LocalVideoManager manager, VideoSpec videoSpec, ImportCompletionHandler completionHandler) {
      this.ctx = ctx;
      this.manager = manager;
      this.videoSpec = videoSpec;
      this.completionHandler = completionHandler;
    }

    @Override
    protected Void doInBackground(Void... params) {
      supplyAttributes();
      return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
      // Inserts the spec as filled in the background; importVideo makes its own copy before
      // inserting.
      manager.importVideo(ctx, videoSpec, completionHandler);
    }

    private void supplyAttributes() {
      videoSpec.supplyMissingAttributes(ctx);
      // Keeps a thumbnail the caller set; otherwise makes one from the file or the media URI.
      videoSpec.createThumbnail(ctx);
    }
  }

  /**
   * Boxed fields left null mark attributes not yet known, and supplyMissingAttributes and
   * createThumbnail fill only those; dates are in milliseconds and dimension holds {width,
   * height}.
   */
  public static class VideoSpec {
    LocalVideoManager manager;
    File filePath;
    String mimeType;
    String title;
    String authorName;
    Integer duration;
    String thumbnailUrl;
    Uri mediaUri;
    Long dateAdded;
    Long dateModified;
    Long filesize;
    int[] dimension;

    private VideoSpec() {
    }

    /**
     * Shallow copy: the dimension array and File are shared with the original, not duplicated.
     */
    public VideoSpec(VideoSpec v) {
      this.manager = v.manager;
      this.filePath = v.filePath;
      this.mimeType = v.mimeType;
      this.title = v.title;
      this.authorName = v.authorName;
      this.duration = v.duration;
      this.thumbnailUrl = v.thumbnailUrl;
      this.mediaUri = v.mediaUri;
      this.dateAdded = v.dateAdded;
      this.dateModified = v.dateModified;
      this.filesize = v.filesize;
      this.dimension = v.dimension;
    }

    VideoSpec(LocalVideoManager manager, File filePath, String mimeType) {
      this.manager = manager;
      this.filePath = filePath;
      this.mimeType = mimeType;
    }

    public VideoSpec title(String title) {
      this.title = title;
      return this;
    }

    public VideoSpec authorName(String authorName) {
      this.authorName = authorName;
      return this;
    }

    public VideoSpec duration(Integer duration) {
      this.duration = duration;
      return this;
    }

    public VideoSpec filesize(Long filesize) {
      this.filesize = filesize;
      return this;
    }

    public VideoSpec thumbnail(Uri thumbnailUrl) {
      // A null Uri clears the thumbnail, so createThumbnail will generate one later.
      return thumbnail(thumbnailUrl == null ? null : thumbnailUrl.toString());
    }

    public VideoSpec thumbnail(String thumbnailUrl) {
      this.thumbnailUrl = thumbnailUrl;
      return this;
    }

    public VideoSpec mediaUri(Uri mediaUri) {
      this.mediaUri = mediaUri;
      return this;
    }

    /**
     * Milliseconds since the epoch; toContentValues divides by 1000 for the database.
     */
    public VideoSpec dateAdded(Long dateAddedInMillis) {
      this.dateAdded = dateAddedInMillis;
      return this;
    }

    public VideoSpec dateModified(Long dateModifiedInMillis) {
      this.dateModified = dateModifiedInMillis;
      return this;
    }

    public VideoSpec dimension(int w, int h) {
      this.dimension = new int[]{ w, h };
      return this;
    }
    
    public void register(Context context, ImportCompletionHandler completionHandler) {
      register(context, null, completionHandler);
    }

    /**
     * Registers the video to the local database.
     * @param context
     * @param exec
     * @param completionHandler
     */
    public void register(Context context, Executor exec, ImportCompletionHandler completionHandler) {

      // The task receives this spec itself; the copy is only made later, inside importVideo.
      AsyncImportUtil importUtil = new AsyncImportUtil(context, this.manager, this, completionHandler);

      // The executor is null when the two-argument register was used.
      AsyncTaskExecutor.execute(exec, importUtil);
    }

    void supplyMissingAttributes(Context context) {
      // Both dates default to the same instant, in milliseconds.
      long currentTimeInMillis = System.currentTimeMillis();

      if (dateAdded == null) {
        dateAdded = currentTimeInMillis;
      }
      if (dateModified == null) {
        dateModified = currentTimeInMillis;
      }

      if (filePath != null) {
        if (TextUtils.isEmpty(title)) {
          // The file name, extension included, becomes the title when none or an empty one was
          // given.
          title = filePath.getName();
        }

        if (filesize == null) {
          // File.length returns 0 for a missing file, so the size becomes 0 rather than staying
          // null.
          filesize = filePath.length();
        }

        // extract video duration and dimensions if they are not supplied
        if (duration == null || dimension == null) {
          // Probes only when duration or dimension is missing; {1920, 1080, 125400} gives duration
          // 125 seconds, since integer division drops the 400 ms, and dimension {1920, 1080}. A
          // spec with only a mediaUri is never probed.
          int[] videoSize = extractVideoSize(context, Uri.fromFile(filePath));
          if (videoSize != null) {
            if (duration == null) {
              duration = videoSize[2] / 1000;
            }
            // A width of 0 means no video size was found, so dimension stays null and no width or
            // height columns are written.
            if (dimension == null && videoSize[0] > 0) {
              dimension = new int[] { videoSize[0], videoSize[1] };
            }
          }
        }
      }
    }

    void createThumbnail(Context context) {
      // A file takes precedence over the media URI, and a failed creation leaves thumbnailUrl
      // null.
      if (thumbnailUrl == null) {
        thumbnail(filePath != null ? manager.createThumbnailFromVideo(filePath)
            : manager.createThumbnailFromMediaUri(context, mediaUri));
      }
    }

    ContentValues toContentValues() {
      // Requires filePath or mediaUri to be set and both dates to be non-null, which
      // supplyMissingAttributes guarantees for the dates.
      ContentValues contentValues = new ContentValues();
      // destination URI, which is the path to the local file.
      Uri destinationUri = null;
      if (filePath != null) {
        destinationUri = Uri.fromFile(filePath);
      } else if (mediaUri != null) {
        destinationUri = mediaUri;
      }
      contentValues.put("destination_uri", destinationUri.toString());
      contentValues.put("title", title);
      contentValues.put("author_name", authorName);
      contentValues.put("video_duration", duration);
      contentValues.put("thumbnail_uri", thumbnailUrl);
      // Milliseconds become seconds by integer division, so 5999 becomes 5.
      contentValues.put("created", dateAdded / 1000L /* millis to seconds */ );
      contentValues.put("updated", dateModified / 1000L /* millis to seconds */ );
      contentValues.put("filesize", filesize);
      // Width and height are written only when known.
      if (dimension != null) {
        contentValues.put("video_width", dimension[0]);
        contentValues.put("video_height", dimension[1]);
      }
      if (duration != null) {
        contentValues.put("video_duration", duration);
      }
      return contentValues;
    }
  } // class VideoSpec
}
