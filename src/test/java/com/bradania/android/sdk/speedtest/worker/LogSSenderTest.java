/*
 * Drives LogSSender against a loopback HttpServer whose /download and /upload handlers count
 * traffic. One test bounds the reported download speed by the bytes served, one checks that stop
 * closes the download streams without new requests, and two check that upload POSTs cease once the
 * upload phase ends, by its time running out or by stop. Each engine gets a null context, which is
 * enough because a server is given and sending results is turned off, so run neither selects a
 * server nor stores.
 */
package com.bradania.android.sdk.speedtest.worker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.bradania.android.sdk.Public.Server;
import com.bradania.android.sdk.Public.SpeedTestListener;
import com.bradania.android.sdk.Public.SpeedTestOptions;
import com.bradania.android.sdk.Public.SpeedTestResult;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

@RunWith(RobolectricTestRunner.class)
public class LogSSenderTest {

    @Test
    public void downloadSpeedIsTheBytesReadOverTheDownloadTime() throws Exception {
        final AtomicLong served = new AtomicLong();
        final byte[] chunk = new byte[64 * 1024];
        // Port 0 picks a free port and backlog 0 takes the system default; four handler threads
        // let both download workers be served at once.
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        http.setExecutor(Executors.newFixedThreadPool(4));
        http.createContext("/download", exchange -> {
            // Each request gets 64 chunks of 64 KiB, 4 MiB, with that length declared; served
            // grows by a chunk after each write returns.
            exchange.sendResponseHeaders(200, 64L * chunk.length);
            try (OutputStream os = exchange.getResponseBody()) {
                for (int i = 0; i < 64; i++) {
                    os.write(chunk);
                    served.addAndGet(chunk.length);
                }
            } catch (Exception ignored) {
            }
        });
        http.start();
        try {
            Server server = customServer(http);
            SpeedTestOptions options = new SpeedTestOptions();
            // The two workers request /download?t=0 and /download?t=1, both handled by this
            // context.
            options.setDownloadThreadsCount(2);
            options.setDownloadTimeMs(1000);
            options.setSendResultsToBradaNia(false);

            final SpeedTestResult[] result = new SpeedTestResult[1];
            final CountDownLatch done = new CountDownLatch(1);
            LogSSender engine = new LogSSender(server);
            engine.setOptions(options);
            engine.setListener(new SpeedTestListener() {
                @Override public void onTestStarted(Server s) { }
                @Override public void onPing(int pingMs) { }
                @Override public void onDownloadProgress(float mbps) { }
                @Override public void onUploadProgress(float mbps) { }
                @Override public void onComplete(SpeedTestResult r) { result[0] = r; done.countDown(); }
                // Counting down on error too keeps a failed run from waiting the full 20 s; result
                // stays null then and the next assertion fails.
                @Override public void onError(String message) { done.countDown(); }
            });
            engine.start(null);
            assertTrue(done.await(20, TimeUnit.SECONDS));

            assertNotNull(result[0]);
            // toMbps gives bytes times 8 over 1000 over milliseconds: 4,194,304 bytes in 1000 ms
            // is about 33.55 Mbit/s.
            float mbps = result[0].getDownloadSpeed();
            assertTrue("speed " + mbps, mbps > 0f);
            // bytes read = speed * elapsed and elapsed >= the download time, so the speed can not
            // stand for more bytes over the download time than the server sent
            assertTrue(mbps * 1000 * 1000 / 8 <= served.get());
        } finally {
            http.stop(0);
        }
    }

    @Test
    public void stopDuringTheDownloadEndsTheDownloadWorkers() throws Exception {
        final AtomicInteger requests = new AtomicInteger();
        // Two latches of two: one count per download worker's request.
        final CountDownLatch connected = new CountDownLatch(2);
        final CountDownLatch closed = new CountDownLatch(2);
        final byte[] chunk = new byte[16 * 1024];
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        ExecutorService pool = Executors.newFixedThreadPool(4);
        http.setExecutor(pool);
        http.createContext("/download", exchange -> {
            requests.incrementAndGet();
            // an endless body: only the client closing the stream ends this handler
            exchange.sendResponseHeaders(200, 0);
            try (OutputStream os = exchange.getResponseBody()) {
                boolean first = true;
                while (true) {
                    os.write(chunk);
                    os.flush();
                    // Counted once per request, after the first chunk is flushed to the client.
                    if (first) connected.countDown();
                    first = false;
                    Thread.sleep(5);
                }
            } catch (Exception ignored) {
            }
            // Runs after the loop ends by any exception, a failed write when the client closes or
            // an interrupt of the sleep.
            closed.countDown();
        });
        http.start();
        try {
            Server server = customServer(http);
            SpeedTestOptions options = new SpeedTestOptions();
            options.setDownloadThreadsCount(2);
            // A 20 s download time means only stop can end the phase within the waits below.
            options.setDownloadTimeMs(20000);
            options.setSendResultsToBradaNia(false);

            LogSSender engine = new LogSSender(server);
            engine.setOptions(options);
            engine.start(null);
            // Waiting for both streams makes stop land while the workers are reading.
            assertTrue(connected.await(10, TimeUnit.SECONDS));
            engine.stop();

            assertTrue("download streams still open after stop", closed.await(5, TimeUnit.SECONDS));
            // The pause gives a worker that reconnected after stop time to reach the handler;
            // exactly two requests means neither did.
            Thread.sleep(300);
            assertEquals(2, requests.get());
        } finally {
            http.stop(0);
            // shutdownNow interrupts any handler still sleeping in its endless loop.
            pool.shutdownNow();
        }
    }

    @Test
    public void uploadPostsStopOnceTheTestCompletes() throws Exception {
        final AtomicInteger posts = new AtomicInteger();
        HttpServer http = uploadServer(posts, new CountDownLatch(1));
        try {
            final CountDownLatch done = new CountDownLatch(1);
            // A 1000 ms upload time lets the phase end by time, and done waits for onComplete.
            LogSSender engine = uploadEngine(http, done, 1000);
            engine.start(null);
            assertTrue(done.await(20, TimeUnit.SECONDS));

            assertUploadsStopped(posts);
        } finally {
            http.stop(0);
        }
    }

    @Test
    public void uploadPostsStopWhenTheTestIsStoppedDuringUpload() throws Exception {
        final AtomicInteger posts = new AtomicInteger();
        final CountDownLatch firstPost = new CountDownLatch(1);
        HttpServer http = uploadServer(posts, firstPost);
        try {
            // A 20 s upload time leaves stop as the only end; the done latch is never awaited.
            LogSSender engine = uploadEngine(http, new CountDownLatch(1), 20000);
            engine.start(null);
            // Stopping only after the first POST arrives puts the stop inside the upload phase.
            assertTrue(firstPost.await(20, TimeUnit.SECONDS));
            engine.stop();

            assertUploadsStopped(posts);
        } finally {
            http.stop(0);
        }
    }

    private static HttpServer uploadServer(final AtomicInteger posts, final CountDownLatch firstPost) throws Exception {
        final byte[] chunk = new byte[64 * 1024];
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        http.setExecutor(Executors.newFixedThreadPool(4));
        http.createContext("/download", exchange -> {
            // Each download response is a fixed 1 MiB, 16 chunks of 64 KiB.
            exchange.sendResponseHeaders(200, 16L * chunk.length);
            try (OutputStream os = exchange.getResponseBody()) {
                for (int i = 0; i < 16; i++) {
                    os.write(chunk);
                }
            } catch (Exception ignored) {
            }
        });
        http.createContext("/upload", exchange -> {
            // A POST is counted when it arrives, before its body is read, so one still sending
            // counts too.
            posts.incrementAndGet();
            firstPost.countDown();
            long read = 0;
            try (InputStream in = exchange.getRequestBody()) {
                // The body is read to its end before replying, and the reply reports its size as
                // size=N.
                for (int n; (n = in.read(chunk)) > 0; ) read += n;
            }
            byte[] reply = ("size=" + read).getBytes();
            exchange.sendResponseHeaders(200, reply.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(reply);
            }
        });
        http.start();
        return http;
    }

    /** A custom server whose download address is the loopback server's /download. */
    private static Server customServer(HttpServer http) {
        Server server = new Server();
        // Only CustomDownloadURL is needed: run goes on when it is set, and downloadUrl returns it
        // unchanged.
        server.Id = Server.CUSTOM_SERVER_ID;
        server.CustomDownloadURL = "http://127.0.0.1:" + http.getAddress().getPort() + "/download";
        return server;
    }

    private static LogSSender uploadEngine(HttpServer http, final CountDownLatch done, int uploadTimeMs) {
        Server server = customServer(http);
        // Setting this makes run enter the upload phase; uploadUrl returns it unchanged, query
        // included.
        server.CustomUploadURL = "http://127.0.0.1:" + http.getAddress().getPort() + "/upload?s=1";
        SpeedTestOptions options = new SpeedTestOptions();
        options.setDownloadThreadsCount(1);
        // The measured download speed sets the upload size as bytes per 100 ms: 80 Mbit/s gives
        // 80,000,000 / 8 / 10 = 1,000,000 bytes.
        options.setDownloadTimeMs(1000);
        options.setUploadThreadsCount(2);
        options.setUploadTimeMs(uploadTimeMs);
        options.setSendResultsToBradaNia(false);
        LogSSender engine = new LogSSender(server);
        engine.setOptions(options);
        engine.setListener(new SpeedTestListener() {
            @Override public void onTestStarted(Server s) { }
            @Override public void onPing(int pingMs) { }
            @Override public void onDownloadProgress(float mbps) { }
            @Override public void onUploadProgress(float mbps) { }
            @Override public void onComplete(SpeedTestResult r) { done.countDown(); }
            @Override public void onError(String message) { done.countDown(); }
        });
        return engine;
    }

    /** A POST under way when the upload phase ends may still arrive; none may start after it. */
    private static void assertUploadsStopped(AtomicInteger posts) throws InterruptedException {
        // The first pause lets POSTs under way when the phase ended arrive; settled > 0 shows
        // uploading happened.
        Thread.sleep(500);
        int settled = posts.get();
        assertTrue(settled > 0);
        // An unchanged count a second later means no POST started after the upload phase.
        Thread.sleep(1000);
        assertEquals(settled, posts.get());
    }
}
