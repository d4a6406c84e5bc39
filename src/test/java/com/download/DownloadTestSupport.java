package com.download;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;

import com.app.core.BaseApplication;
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
 * An HTTP server on 127.0.0.1 and the manager of the real application. The server
 * answers any path with 20000 bytes; the query may ask for another status ("status=402"), type
 * ("type=audio/mpeg"), or to hold the second half until the gate opens ("wait").
 */
class DownloadTestSupport
{
    static final int LENGTH = 20000;

    final BaseApplication app = (BaseApplication) RuntimeEnvironment.getApplication();
    final CountDownLatch gate = new CountDownLatch(1);
    final AtomicInteger requests = new AtomicInteger();
    private HttpServer server;

    DownloadTestSupport()
    {
        // Every test starts with storage mounted, since some tests change that state.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    private void answer(HttpExchange exchange) throws IOException
    {
        requests.incrementAndGet();
        // With no query, getQuery() is null and String.valueOf makes it "null", which matches none
        // of the options.
        String query = String.valueOf(exchange.getRequestURI().getQuery());
        // Content-Length is always LENGTH, whatever status is sent.
        int status = query.startsWith("status=") ? Integer.parseInt(query.substring(7)) : 200;
        String type = query.startsWith("type=") ? query.substring(5) : "video/mp4";
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, LENGTH);
        try (OutputStream out = exchange.getResponseBody())
        {
            // The first half is flushed before the wait, so the client has 10000 of the 20000
            // bytes while held.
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
            // An interruption reaches the server as an I/O error.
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
                // Port 0 lets the system pick a free port, which the return below reads back.
                server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            }
            catch (IOException e)
            {
                throw new UncheckedIOException(e);
            }
            // Without an executor every exchange runs on the server's own thread, so one held at
            // the gate would stall the rest.
            server.setExecutor(Executors.newCachedThreadPool());
            server.createContext("/", this::answer);
            server.start();
        }
        return "http://127.0.0.1:" + server.getAddress().getPort() + pathAndQuery;
    }

    /**
     * Starts the application again, as a new process would, and enables its new manager as
     * MainActivity does. The manager has the application's settings (its preferences).
     */
    DownloadManager newManager()
    {
        app.onCreate();
        DownloadManager manager = DownloadManager.getInstance();
        manager.setEnabled(true);
        return manager;
    }

    /** Runs the main looper until the condition holds. */
    static void await(Callable<Boolean> condition) throws Exception
    {
        // Polls for up to 10 s (10_000_000_000 ns), 5 ms apart. Callbacks posted to the main
        // looper only run when it is idled here.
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
        // Opens the gate first so that no handler stays blocked after the test.
        gate.countDown();
        if (server != null)
        {
            server.stop(0);
        }
    }
}
