/*
 * Serves Volley requests for two custom URI schemes locally and passes every other request to the
 * inherited HTTP network. performRequest parses the request URL and dispatches on its scheme:
 * "file" URLs are read from disk, and "x-thumbnail" URLs are resolved by host. A host first goes
 * to a ThumbnailLoader registered under it, then to the built-in "localhost.video" video
 * thumbnail, and otherwise the last path segment is decoded as Base64 image data. A missing file,
 * a cancelled thumbnail request or a failed thumbnail becomes a 404 response with an empty body
 * rather than an exception. The loader map is the only per-instance state; VolleyUtil fills it
 * through registerThumbnailLoader before starting the queue.
 */
package app.playlist.volley;

import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Base64;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.ByteArrayPool;
import com.android.volley.toolbox.HttpStack;

import org.apache.http.HttpStatus;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class CustomNetwork extends BasicNetwork {

    private static final String TAG = CustomNetwork.class.getSimpleName();

    /**
     * Shared by every not-found response built by notFoundResponse.
     */
    private static byte[] EMPTY_DATA = new byte[0];

    private static Map<String, String> EMPTY_HEADERS = Collections.emptyMap();

    private Map<String, ThumbnailLoader> thumbnailLoaders = new HashMap<String, ThumbnailLoader>();

    public CustomNetwork(HttpStack httpStack) {
        super(httpStack);
    }

    public CustomNetwork(HttpStack httpStack, ByteArrayPool pool) {
        super(httpStack, pool);
    }

    /**
     * Returns the loader previously registered under the key, or null; a second registration for
     * the same key replaces the first.
     */
    public ThumbnailLoader registerThumbnailLoader(String key, ThumbnailLoader loader) {
        return thumbnailLoaders.put(key, loader);
    }

    public ThumbnailLoader unregisterThumbnailLoader(String key) {
        return thumbnailLoaders.remove(key);
    }

    @Override
    public NetworkResponse performRequest(Request<?> request) throws VolleyError {
        // Uri.parse does not validate, so a URL with an unknown or missing scheme falls through to
        // the HTTP path below.
        final Uri uri = Uri.parse(request.getUrl());
        if (uri != null) {
            if ("file".equals(uri.getScheme())) {
                return performFileRequest(uri);
            } else if ("x-thumbnail".equals(uri.getScheme())) {
                return performXThumbnailRequest(request, uri);
            }
        }
        return super.performRequest(request);
    }

    private NetworkResponse performFileRequest(Uri uri) {
        final File file = new File(uri.getPath());
        if (file.exists()) {
            final byte[] data = readBytes(file);
            return new NetworkResponse(data);
        } else {
            return notFoundResponse();
        }
    }

    /**
     * Package-private so VolleyUtil's image thumbnail loader can reuse it to read thumbnail files.
     */
    static byte[] readBytes(File file) {
        ByteArrayOutputStream out = null;
        InputStream in = null;
        try {
            try {
                out = new ByteArrayOutputStream();
                in = new FileInputStream(file);
                byte[] buffer = new byte[1024];
                int size;
                // read returns -1 only at end of stream, so a read of 0 bytes just loops again;
                // each chunk of up to 1024 bytes is appended.
                while (0 <= (size = in.read(buffer, 0, buffer.length))) {
                    out.write(buffer, 0, size);
                }
                return out.toByteArray();
            } finally {
                // Both streams are closed on success and on failure; the input stream is still
                // null if opening the file threw.
                if (in != null) { in.close(); }
                if (out != null) { out.close(); }
            }
        } catch (IOException x) {
            // The IOException is rethrown wrapped without being declared, because readBytes
            // here declares no checked exception.
            throw CustomNetwork.<RuntimeException>sneakyThrow(new VolleyError(x));
        }
    }

    private NetworkResponse notFoundResponse() {
        // Status 404, empty body, no headers, and not marked as "not modified".
        return new NetworkResponse(HttpStatus.SC_NOT_FOUND, EMPTY_DATA, EMPTY_HEADERS, false);
    }

    private NetworkResponse performXThumbnailRequest(Request<?> request, Uri uri) {
        final String authority = uri.getHost();
        // A registered loader wins over the built-in host, so registering "localhost.video" would
        // take over the video thumbnail path.
        final ThumbnailLoader loader = thumbnailLoaders.get(authority);
        NetworkResponse response;
        if (loader != null) {
            response = performXThumbnailLoader(request, uri, loader);
        } else if ("localhost.video".equals(authority)) {
            response = performXThumbnailDelegateRequest(request, uri);
        } else {
            response = performXThumbnailBase64Request(request, uri);
        }
        return response;
    }

    private NetworkResponse performXThumbnailLoader(Request<?> request, Uri uri, ThumbnailLoader loader) {
        NetworkResponse response;
        if (request.isCanceled()) {
            response = notFoundResponse();
        } else {
            response = null;
            try {
                // Any exception from the loader, for example a non-numeric id, is swallowed and,
                // like a null result, turned into 404 below.
                response = loader.loadThumbnailBitmapData(uri);
            } catch (Exception x) {
                // ignore.
            }
            if (response == null) {
                response = notFoundResponse();
            }
        }
        return response;
    }

    private NetworkResponse performXThumbnailDelegateRequest(Request<?> request, Uri uri) {
        NetworkResponse response;
        // Cancellation is checked before and again after thumbnail creation, because decoding a
        // video frame can be slow; a request cancelled in between gets 404 instead of the PNG
        // work.
        if (request.isCanceled()) {
            response = notFoundResponse();
        } else {
            Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(uri.getPath(), MediaStore.Video.Thumbnails.MICRO_KIND);
            if (bitmap == null) {
                response = notFoundResponse();
            } else if (request.isCanceled()) {
                response = notFoundResponse();
            } else {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                // PNG is lossless, so quality 0 does not degrade the image; a failed compress
                // yields 404.
                if (!bitmap.compress(Bitmap.CompressFormat.PNG, 0, out)) {
                    response = notFoundResponse();
                } else {
                    final Map<String, String> headers = new HashMap<String, String>();
                    headers.put("content-type", "image/png");
                    response = new NetworkResponse(out.toByteArray(), headers);
                }
            }
        }
        return response;
    }

    private NetworkResponse performXThumbnailBase64Request(Request<?> request, Uri uri) {
        final String data = uri.getLastPathSegment();
        NetworkResponse response;
        if (data == null) {
            response = notFoundResponse();
        } else {
            byte[] bytes = Base64.decode(data, Base64.URL_SAFE);
            if (bytes == null) {
                response = notFoundResponse();
            } else {
                final Map<String, String> headers = new HashMap<String, String>();
                headers.put("content-type", "image/png");
                // The body is labelled image/png whatever the decoded bytes actually are.
                response = new NetworkResponse(bytes, headers);
            }
        }
        return response;
    }

    // Throws a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast is unchecked and erased at runtime, so the original throwable is thrown
        // unchanged; the RuntimeException return type lets callers write "throw sneakyThrow(...)".
        throw (T) thrown;
    }

    public interface ThumbnailLoader {
        NetworkResponse loadThumbnailBitmapData(Uri uri);
    }
}
