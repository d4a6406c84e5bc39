package app.playlist.volley;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.toolbox.ImageLoader;

/**
 * In-memory ImageLoader cache that keeps the most recently used bitmaps, sized by their byte count.
 */
public class BitmapCache implements ImageLoader.ImageCache {
    /**
     * 4 * 1024 * 1024 = 4,194,304 bytes, measured against the byte counts that sizeOf reports.
     */
    private static final int DEFAULT_CACHE_SIZE = 4 * 1024 * 1024;

    private final LruCache<String, Bitmap> mCache = new LruCache<String, Bitmap>(DEFAULT_CACHE_SIZE) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            // Counts each entry in bytes, so the limit above is a byte budget rather than an entry
            // count.
            return value.getByteCount();
        }
    };

    @Override
    public Bitmap getBitmap(String url) {
        return mCache.get(url);
    }

    @Override
    public void putBitmap(String url, Bitmap bitmap) {
        mCache.put(url, bitmap);
    }
}
