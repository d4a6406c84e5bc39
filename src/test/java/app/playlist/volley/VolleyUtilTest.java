package app.playlist.volley;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.ViewGroup;

import app.slideshow.SlideShowContentProvider;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VolleyUtilTest {
  private final Context context = RuntimeEnvironment.getApplication();

  /**
   * A 4 x 4 bitmap filled with one colour; PNG is lossless, so the quality argument of 0 does not
   * alter the pixels.
   */
  private static byte[] png(int color) {
    Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
    bitmap.eraseColor(color);
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    bitmap.compress(Bitmap.CompressFormat.PNG, 0, out);
    return out.toByteArray();
  }

  /** Loads the URL into a new view; returns its bitmap, or null once an error was delivered. */
  private Bitmap load(ImageLoader loader, String url) throws InterruptedException {
    // WRAP_CONTENT lets NetworkImageView start its request even though the view is never laid out.
    NetworkImageView view = new NetworkImageView(context);
    view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
        ViewGroup.LayoutParams.WRAP_CONTENT));
    // The error image is a colour resource, which yields no BitmapDrawable, so an error makes load
    // return null.
    view.setErrorImageResId(android.R.color.black);
    view.setImageUrl(url, loader);
    // Polls up to 500 times: sleeping gives Volley's worker threads time, and idling the main
    // looper by 100 ms lets responses be delivered, about 5 s at most in real time.
    for (int i = 0; i < 500 && view.getDrawable() == null; i++) {
      Thread.sleep(10);
      shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
    }
    assertNotNull("no response for " + url, view.getDrawable());
    return view.getDrawable() instanceof BitmapDrawable
        ? ((BitmapDrawable) view.getDrawable()).getBitmap() : null;
  }

  @Test
  public void thumbnailUrlsLoadIntoNetworkImageViews() throws Exception {
    // The loader's cache size is 1024 * 1024.
    ImageLoader loader = VolleyUtil.createImageLoader(context, 1024 * 1024);

    // URL_SAFE and NO_WRAP keep '+', '/' and line breaks out of the encoding, so it fits in the
    // URL path.
    String inline = Base64.encodeToString(png(Color.RED), Base64.URL_SAFE | Base64.NO_WRAP);
    assertEquals(Color.RED, load(loader, "x-thumbnail:///" + inline).getPixel(0, 0));

    ContentValues image = new ContentValues();
    for (String column : new String[] {"created", "filesize", "digest", "filename", "width", "height"}) {
      image.put(column, 4);
    }
    long imageId = ContentUris.parseId(context.getContentResolver().insert(
        SlideShowContentProvider.getContentUri(context, SlideShowContentProvider.Image.class), image));
    ContentValues thumbnail = new ContentValues();
    thumbnail.put("created", 1L);
    // Links the thumbnail blob to the image row just inserted; the URL below names the image id,
    // not the thumbnail's id.
    thumbnail.put("image_id", imageId);
    thumbnail.put("image_blob", png(Color.GREEN));
    context.getContentResolver().insert(
        SlideShowContentProvider.getContentUri(context, SlideShowContentProvider.Thumbnail.class), thumbnail);
    assertEquals(Color.GREEN, load(loader, "x-thumbnail://slideshow.image/" + imageId).getPixel(0, 0));

    File file = new File(context.getCacheDir(), "thumb.png");
    Files.write(file.toPath(), png(Color.BLUE));
    assertEquals(Color.BLUE, load(loader, "file://" + file.getAbsolutePath()).getPixel(0, 0));

    // imageId + 1 has no row, so an error is expected.
    assertNull(load(loader, "x-thumbnail://slideshow.image/" + (imageId + 1)));
    // A file path that does not exist must also end in the error image.
    assertNull(load(loader, "file://" + file.getAbsolutePath() + ".missing"));
  }

  /** The media store's image thumbnails: each row's DATA is the path of micro.png in the cache. */
  public static class MediaThumbnails extends ContentProvider {
    @Override public boolean onCreate() { return true; }
    @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
      // Returns one row with whatever columns were asked for, holding the path of micro.png
      // whatever the URI or selection.
      MatrixCursor cursor = new MatrixCursor(projection);
      cursor.addRow(new Object[] {new File(getContext().getCacheDir(), "micro.png").getAbsolutePath()});
      return cursor;
    }
    /**
     * The other operations do nothing.
     */
    @Override public String getType(Uri uri) { return null; }
    @Override public Uri insert(Uri uri, ContentValues values) { return null; }
    @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
    @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
  }

  @Test
  public void mediaStoreThumbnailsLoadFromTheirStoredFile() throws Exception {
    // The yellow PNG must be on disk before the loader reads the path that the stub returns.
    Files.write(new File(context.getCacheDir(), "micro.png").toPath(), png(Color.YELLOW));
    // Registering the stub under MediaStore.AUTHORITY makes media store queries from the loader
    // reach it.
    Robolectric.setupContentProvider(MediaThumbnails.class, MediaStore.AUTHORITY);
    ImageLoader loader = VolleyUtil.createImageLoader(context, 1024 * 1024);
    // Id 7 does not matter, since the stub ignores the URI.
    assertEquals(Color.YELLOW, load(loader, "x-thumbnail://mediastore.image.micro/7").getPixel(0, 0));
  }
}
