package com.download;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Environment;
import android.os.Looper;

import com.common.media.MediaHandler;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * An HTTP server on 127.0.0.1 and the settings that BaseApplication will provide. The server
 * answers any path with 20000 bytes; the query may ask for another status ("status=402"), type
 * ("type=audio/mpeg"), or to hold the second half until the gate opens ("wait").
 */
class DownloadTestSupport
{
    static class Settings implements DownloadSettings
    {
        int capacity = 30;
        boolean postsNotification = true;

        public int getHistoryCapacity() { return capacity; }
        public MediaHandler getMediaHandler() { return new MediaHandler.DefaultMediaHandler(); }
        public String getUserAgent() { return null; }
        public boolean postsDownloadDidFinishNotification() { return postsNotification; }
    }

    static final int LENGTH = 20000;

    final Application app = RuntimeEnvironment.getApplication();
    final Settings settings = new Settings();
    final CountDownLatch gate = new CountDownLatch(1);
    final AtomicInteger requests = new AtomicInteger();
    private HttpServer server;

    DownloadTestSupport()
    {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    private void answer(HttpExchange exchange) throws IOException
    {
        requests.incrementAndGet();
        String query = String.valueOf(exchange.getRequestURI().getQuery());
        int status = query.startsWith("status=") ? Integer.parseInt(query.substring(7)) : 200;
        String type = query.startsWith("type=") ? query.substring(5) : "video/mp4";
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, LENGTH);
        try (OutputStream out = exchange.getResponseBody())
        {
            out.write(new byte[LENGTH / 2]);
            out.flush();
            if (query.equals("wait"))
            {
                gate.await();
            }
            out.write(new byte[LENGTH / 2]);
        }
        catch (InterruptedException e)
        {
            throw new IOException(e);
        }
    }

    /** The URL of the path on the server, which starts on first use. */
    String url(String pathAndQuery)
    {
        if (server == null)
        {
            try
            {
                server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            }
            catch (IOException e)
            {
                throw new UncheckedIOException(e);
            }
            server.setExecutor(Executors.newCachedThreadPool());
            server.createContext("/", this::answer);
            server.start();
        }
        return "http://127.0.0.1:" + server.getAddress().getPort() + pathAndQuery;
    }

    DownloadManager newManager()
    {
        DownloadManager manager = new DownloadManager(app);
        manager.setSettings(settings);
        manager.initialize();
        return manager;
    }

    /** Runs the main looper until the condition holds. */
    static void await(Callable<Boolean> condition) throws Exception
    {
        for (long end = System.nanoTime() + 10_000_000_000L; System.nanoTime() < end; Thread.sleep(5))
        {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call())
            {
                return;
            }
        }
        fail("timed out");
    }

    static void awaitComplete(Download... downloads) throws Exception
    {
        await(() -> {
            for (Download d : downloads)
            {
                if (!d.isComplete()) return false;
            }
            return true;
        });
    }

    void stop()
    {
        gate.countDown();
        if (server != null)
        {
            server.stop(0);
        }
    }
}
