/*
 * Checks VastResolver against a local HTTP server that answers /inline with an inline VAST ad and
 * every other path with no body. One test follows a wrapper to the inline ad and shows that a
 * retry limit of 0 stops that fetch; the other feeds broken XML and expects the error URL to be
 * called with code 100. asked records every requested URI and is shared between the server thread
 * and the test.
 */
package com.tappx.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VastResolverTest {
    private HttpServer server;
    private String base;
    /**
     * Synchronized because the server's handler thread adds to it while the test thread reads it.
     */
    private final List<String> asked = Collections.synchronizedList(new ArrayList<String>());

    @Before
    public void startServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        final byte[] inline = ("<VAST version=\"3.0\"><Ad id=\"i\"><InLine><AdTitle>Inner</AdTitle><Creatives>"
                + "<Creative><Linear><Duration>00:00:10</Duration><MediaFiles>"
                + "<MediaFile type=\"video/mp4\" width=\"640\" height=\"360\">http://127.0.0.1/inner.mp4</MediaFile>"
                + "</MediaFiles></Linear></Creative></Creatives></InLine></Ad></VAST>").getBytes(StandardCharsets.UTF_8);
        server.createContext("/", exchange -> {
            asked.add(exchange.getRequestURI().toString());
            // Every path but /inline, the error URL included, gets an empty body.
            byte[] body = exchange.getRequestURI().getPath().equals("/inline") ? inline : new byte[0];
            // With -1 the server sends no body at all; a length of 0 would start a chunked body
            // instead.
            exchange.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        // Loopback plus the chosen port; wrapper and error URLs are built from it.
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    /**
     * Resolver and selector both get a 1920 × 1080 AdSettings.
     */
    private VastResolver resolver(Application app) {
        return new VastResolver(app, new AdSettings(1920, 1080),
                new VideoCreativeSelector(app, new AdSettings(1920, 1080)));
    }

    @Test
    public void followsWrapperToTheInlineAdWithinTheFetchBudget() {
        Application app = RuntimeEnvironment.getApplication();
        String wrapper = "<VAST version=\"3.0\"><Ad id=\"w\"><Wrapper><VASTAdTagURI>" + base + "/inline"
                + "</VASTAdTagURI></Wrapper></Ad></VAST>";

        VastResolver resolver = resolver(app);
        Ad ad = resolver.parseAd(wrapper, new ArrayList());
        assertEquals("http://127.0.0.1/inner.mp4", ad.getMediaUrl());
        // One wrapper was followed, so one fetch was counted.
        assertEquals(1, resolver.retryCount);

        VastResolver noFetch = resolver(app);
        noFetch.setMaxRetries(0);
        // With no fetches allowed the wrapper cannot be resolved, and asked still holds only the
        // earlier /inline fetch.
        assertNull(noFetch.parseAd(wrapper, new ArrayList()));
        assertEquals("[/inline]", asked.toString());
    }

    @Test
    public void reportsParseFailureToTheErrorUrls() throws Exception {
        List<TrackingEntry> extras = new ArrayList<>();
        // The [ERRORCODE] macro here is replaced by the failure code when the error is reported.
        extras.add(new TrackingEntry(base + "/err?code=[ERRORCODE]"));

        // Truncated XML cannot be parsed, so parseAd returns null and reports to the error URLs.
        assertNull(resolver(RuntimeEnvironment.getApplication()).parseAd("<VAST><Ad", extras));
        // The error ping is sent asynchronously: poll up to 100 × 50 ms, about 5 s, idling the
        // main looper each round.
        for (int i = 0; i < 100 && asked.isEmpty(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // A parse failure is reported as code 100, and the rest of the URL is kept as given.
        assertEquals("[/err?code=100]", asked.toString());
    }
}
