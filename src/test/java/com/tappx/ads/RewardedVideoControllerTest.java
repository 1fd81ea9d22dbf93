/*
 * Runs RewardedVideoController end to end against a local HTTP server that serves one inline VAST
 * ad. The controller fetches the configured VAST URL off the main thread and reports ready through
 * its PlaybackListener; the test polls while idling the main looper so posted callbacks run. show
 * must then start RewardedVideoActivity with the parsed Ad in the intent, carrying the media URL
 * from the VAST.
 */
package com.tappx.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;
import com.tappx.sdk.android.RewardedVideoActivity;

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
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RewardedVideoControllerTest {
    private HttpServer server;
    private final List<String> asked = new ArrayList<>();

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port, read back later from the server's address.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        final byte[] vast = ("<VAST version=\"3.0\"><Ad id=\"r\"><InLine><AdTitle>Reward</AdTitle><Creatives>"
                + "<Creative><Linear><Duration>00:00:10</Duration><MediaFiles>"
                + "<MediaFile type=\"video/mp4\" width=\"640\" height=\"360\">http://127.0.0.1/reward.mp4</MediaFile>"
                + "</MediaFiles></Linear></Creative></Creatives></InLine></Ad></VAST>").getBytes(StandardCharsets.UTF_8);
        server.createContext("/vast", exchange -> {
            // Keeps each request's query string so the test can check what the controller asked
            // for.
            asked.add(exchange.getRequestURI().getQuery());
            exchange.sendResponseHeaders(200, vast.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(vast);
            }
        });
        server.start();
    }

    @After
    public void stopServer() {
        // A delay of 0 stops the server at once, so the next test can start its own.
        server.stop(0);
    }

    @Test
    public void loadsVideoFromServerThenShowsItInTheAdActivity() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        final List<String> events = new ArrayList<>();
        RewardedVideoController controller = new RewardedVideoController(app, AdViewFactory.getInstance().createView(app));
        controller.setListener(new RewardedVideoController.PlaybackListener() {
            public void onFailed() { events.add("failed"); }
            public void onStarted() { }
            public void onPaused() { }
            public void onCompleted() { }
            public void onClosed() { }
            public void onReady() { events.add("ready"); }
            public void onRewarded() { }
        });
        AdConfig config = new AdConfig();
        config.setVastUrl("http://127.0.0.1:" + server.getAddress().getPort() + "/vast?unit=u1");

        controller.loadAd(config);
        // At most 100 rounds of 50 ms, about 5 s, ending as soon as any listener event arrives.
        for (int i = 0; i < 100 && events.isEmpty(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertEquals("[ready]", events.toString());
        // Exactly one request, carrying the unit parameter from the configured URL unchanged.
        assertEquals("[unit=u1]", asked.toString());
        // After ready, show with an empty TrackingEvent must report true and start an activity.
        assertTrue(controller.show(new TrackingEvent()));
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(RewardedVideoActivity.class.getName(), started.getComponent().getClassName());
        // The Ad travels in the intent as a serializable extra under this key.
        Ad ad = (Ad) started.getSerializableExtra("vpac_Q9F7xybF9sWMipUtQ8YCrbL8uV1Mda9U");
        assertEquals("http://127.0.0.1/reward.mp4", ad.getMediaUrl());
    }
}
