/*
 * Builds the app's Volley request queue and image loader on top of CustomNetwork, and supplies the
 * thumbnail loaders that answer x-thumbnail URIs from the media store and the slideshow content
 * provider. createRequestQueue picks an HTTP stack when none is given and wraps it in a
 * CustomNetwork. It registers the loaders under their hosts, and only then creates and starts the
 * queue with a disk cache in the app's cache directory. Each loader reads an id from the first
 * path segment and queries a ContentResolver. It hands the bytes to
 * createNetworkResponseWithBitmapBlob, which turns a missing result into a 404 response.
 */
package app.playlist.volley;

import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.AndroidHttpClient;
import android.os.Build;
import android.provider.MediaStore;

import app.slideshow.SlideShowContentProvider;

import com.android.volley.NetworkResponse;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HttpClientStack;
import com.android.volley.toolbox.HttpStack;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.ImageLoader;

import org.apache.http.HttpStatus;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.List;

public class VolleyUtil {
    private static final String DEFAULT_CACHE_DIR = "volley";

    /**
     * imageCacheSize goes to DiskBasedCache as its maximum size in bytes, so it bounds the on-disk
     * cache rather than memory.
     */
    public static RequestQueue createRequestQueue(Context context, HttpStack httpStack, int imageCacheSize) {
        final File cacheDir = new File(context.getCacheDir(), DEFAULT_CACHE_DIR);
        // Fallback when the package cannot be looked up; otherwise it becomes
        // "<package>/<versionCode>". Only the HttpClientStack branch below uses it.
        String userAgent = "volley/0";
        try {
            String packageName = context.getPackageName();
            PackageInfo info = context.getPackageManager().getPackageInfo(packageName, 0);
            userAgent = packageName + "/" + info.versionCode;
        } catch (PackageManager.NameNotFoundException ignore) {}

        if (httpStack == null) {
            // HurlStack is used from Gingerbread on; older releases get the Apache-based client.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                httpStack = new HurlStack();
            } else {
                httpStack = new HttpClientStack(AndroidHttpClient.newInstance(userAgent));
            }
        }

        final CustomNetwork network = new CustomNetwork(httpStack);
        // Loaders are registered before the queue is created and started, so the loader map is
        // complete before any request is dispatched.
        registerThumbnailLoaders(context, network);

        final RequestQueue queue = new RequestQueue(new DiskBasedCache(cacheDir, imageCacheSize), network);
        // The queue is returned already started; callers add requests without starting it
        // themselves.
        queue.start();
        return queue;
    }

    public static RequestQueue createRequestQueue(Context context, int imageCacheSize) {
        return createRequestQueue(context, null, imageCacheSize);
    }

    public static ImageLoader createImageLoader(Context context, int imageCacheSize) {
        // Each call builds and starts a new queue and pairs it with a new BitmapCache instance.
        return new ImageLoader(createRequestQueue(context, imageCacheSize), new BitmapCache());
    }

    private static void registerThumbnailLoaders(Context context, CustomNetwork network) {
        final ContentResolver cr = context.getContentResolver();
        // Micro and mini image thumbnails share one loader factory and differ only in the
        // MediaStore thumbnail kind.
        network.registerThumbnailLoader("mediastore.image.micro", createImageThumbanilLoader(cr, MediaStore.Images.Thumbnails.MICRO_KIND));
        network.registerThumbnailLoader("mediastore.image.mini", createImageThumbanilLoader(cr, MediaStore.Images.Thumbnails.MINI_KIND));
        network.registerThumbnailLoader("slideshow.image", createSlideshowThumbailLoader(context));
    }

    private static CustomNetwork.ThumbnailLoader createImageThumbanilLoader(final ContentResolver cr,
                                                                            final int type) {
        return new CustomNetwork.ThumbnailLoader() {
            @Override
            public NetworkResponse loadThumbnailBitmapData(Uri uri) {
                final long id = Long.parseLong(uri.getPathSegments().get(0));
                final String[] projection = new String[] { MediaStore.Images.Thumbnails.DATA };
                final Cursor cursor = MediaStore.Images.Thumbnails.queryMiniThumbnail(cr, id, type, projection);
                byte[] data = null;
                try {
                    // If a thumbnail row exists, the file at its stored DATA path is returned as the
                    // body; otherwise a thumbnail is fetched and encoded to PNG.
                    if (cursor.getCount() > 0) {
                        if (cursor.moveToFirst()) {
                            // Reads the whole thumbnail file, at the path stored in the DATA
                            // column, into memory.
                            data = CustomNetwork.readBytes(new File(cursor.getString(cursor.getColumnIndex(projection[0]))));
                        }
                    } else {
                        // With no stored thumbnail row, the platform is asked for the thumbnail
                        // bitmap; a null bitmap or a failed compress leaves data null and yields
                        // 404.
                        final Bitmap bitmap = MediaStore.Images.Thumbnails.getThumbnail(cr, id, type, null);
                        if (bitmap != null) {
                            final ByteArrayOutputStream out = new ByteArrayOutputStream();
                            if (bitmap.compress(Bitmap.CompressFormat.PNG, 0, out)) {
                                data = out.toByteArray();
                            }
                        }
                    }
                    return createNetworkResponseWithBitmapBlob(data);
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }
        };
    }

    private static CustomNetwork.ThumbnailLoader createSlideshowThumbailLoader(Context context) {
        // Resolved once when the loader is created and reused by every query.
        final Uri contentUri = SlideShowContentProvider.getContentUri(context,
                SlideShowContentProvider.Thumbnail.class);
        final ContentResolver cr = context.getContentResolver();
        return new CustomNetwork.ThumbnailLoader() {
            @Override
            public NetworkResponse loadThumbnailBitmapData(Uri uri) {
                final List<String> segments = uri.getPathSegments();
                final String[] projection = new String[] { "image_blob" };
                final String selection = "image_id=?";
                final String[] selectionArgs = new String[] { segments.get(0) };
                final Cursor cursor = cr.query(contentUri, projection, selection, selectionArgs, null);
                byte[] data = null;
                try {
                    if (cursor.getCount() > 0) {
                        if (cursor.moveToFirst()) {
                            // Column 0 is image_blob, the only projected column.
                            data = cursor.getBlob(0);
                        }
                    }
                    return createNetworkResponseWithBitmapBlob(data);
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }
        };
    }

    private static NetworkResponse createNetworkResponseWithBitmapBlob(byte[] data) {
        // The 404 branch carries a null body and null headers, unlike CustomNetwork's empty body
        // and empty header map.
        return data == null ? new NetworkResponse(HttpStatus.SC_NOT_FOUND, null, null, false) : new NetworkResponse(data);
    }
}
