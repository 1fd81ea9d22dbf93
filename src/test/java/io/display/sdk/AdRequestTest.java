/*
 * An AdRequest must try the units served for a placement in turn until one loads. The same class
 * supplies helpers used by the banner adapter test: a VAST banner builder, a local HTTP server and
 * a looper-idling wait. The server answers any path ending in .mp4 with three bytes and every
 * other path with the JSON held in answer[0]. The request test serves two units, the first without
 * a media file, and expects a single loaded event for the second unit's video and an emptied unit
 * list.
 */
package io.display.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import io.display.sdk.ads.Ad;
import io.display.sdk.ads.BannerVastAd;
import io.display.sdk.listeners.AdLoadListener;
import io.display.sdk.listeners.AdRequestListener;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AdRequestTest {

    /**
     * mediaFile is placed verbatim inside MediaFiles, so passing "" yields a VAST with no media
     * file, which the request test uses as a unit that fails.
     */
    public static JSONObject vastBanner(String mediaFile) throws Exception {
        String vast = "<VAST><Ad><InLine><AdTitle>t</AdTitle><Creatives><Creative><Linear>"
                + "<Duration>00:00:10</Duration><MediaFiles>" + mediaFile + "</MediaFiles>"
                + "</Linear></Creative></Creatives></InLine></Ad></VAST>";
        return new JSONObject().put("ad", new JSONObject().put("type", "banner").put("subtype", "videoVast")
                .put("data", new JSONObject().put("markup", vast)));
    }

    /** Answers ad service calls with the given ads and serves a small video file. */
    public static HttpServer server(final JSONObject[] answer) throws Exception {
        // Port 0 lets the system pick a free port, which callers read back through
        // getAddress().getPort().
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // Picks the body per request. For example, a path ending "/v123.mp4" gets the bytes 1,
            // 2, 3, while "/srv" gets answer[0] serialised as UTF-8.
            byte[] body = exchange.getRequestURI().getPath().endsWith(".mp4")
                    ? new byte[]{1, 2, 3} : answer[0].toString().getBytes(StandardCharsets.UTF_8);
            // The exact body length is sent, so the client knows where the response ends.
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        return server;
    }

    /**
     * Runs at most 500 rounds of idling the looper and sleeping 20 ms, about 10 s in all, and
     * stops as soon as an event appears. A timeout returns normally, leaving the caller's
     * assertions to catch it.
     */
    public static void await(List<String> events) throws InterruptedException {
        for (int i = 0; i < 500 && events.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    @Test
    public void triesTheUnitsInTurnUntilOneLoads() throws Exception {
        JSONObject[] answer = new JSONObject[1];
        HttpServer server = server(answer);
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        // the first unit has no media file and fails, the second downloads its video
        answer[0] = new JSONObject().put("ads", new JSONArray()
                .put(vastBanner(""))
                .put(vastBanner("<MediaFile type=\"video/mp4\">" + base + "/v" + System.nanoTime() + ".mp4</MediaFile>")));
        try {
            Controller controller = Controller.getInstance();
            // The controller's context, service URL and a banner placement "p1" are set directly,
            // so the request can find its placement without SDK initialisation.
            controller.context = RuntimeEnvironment.getApplication();
            controller.serviceClient.url = base + "/srv";
            controller.placements.put("p1", new BannerPlacement("p1"));

            final List<String> events = new ArrayList<>();
            final AdRequest request = new AdRequest("p1");
            request.listener = new AdRequestListener() {
                @Override public void onAdReceived(AdProvider provider) {
                    // Both served units reach the provider.
                    assertEquals(2, provider.units.size());
                    // The load listener is installed before loadNext so that the outcome of
                    // whichever unit loads reaches it.
                    provider.listener = new AdLoadListener() {
                        @Override public void onLoaded(Ad ad) {
                            events.add("loaded " + ((BannerVastAd) ad).url);
                        }

                        @Override public void onFailedToLoad() {
                            events.add("failed");
                        }
                    };
                    // Starts with the first unit. It has no media file and fails, and the provider
                    // moves on to the second unit without reporting that failure, since only one
                    // event is expected.
                    provider.loadNext();
                }

                @Override public void onNoAds() {
                    events.add("no ads");
                }
            };
            request.requestAd();
            await(events);

            // One event only: the first unit's failure produced no "failed" event.
            assertEquals(1, events.size());
            assertTrue(events.get(0), events.get(0).startsWith("loaded " + base + "/v"));
            // Each unit tried is taken off the list, so after two attempts it is empty, and
            // currentUnit is the one that loaded, carrying placement "p1".
            assertTrue(request.provider.units.isEmpty());
            assertEquals("p1", request.provider.currentUnit.placementId);
        } finally {
            server.stop(0);
        }
    }
}
