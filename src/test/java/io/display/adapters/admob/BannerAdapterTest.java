/*
 * The AdMob custom-event banner adapter is exercised against the display SDK. The first test
 * starts a local HTTP server that returns a banner placement and one VAST banner whose video file
 * it also serves. It resets the Controller singleton so the adapter has to initialise the SDK, and
 * expects one loaded callback whose view holds one child. The second test marks the controller as
 * initialised and asks for a placement it doesn't know, expecting an immediate failure with code
 * 0.
 */
package io.display.adapters.admob;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.mediation.customevent.CustomEventBannerListener;
import com.sun.net.httpserver.HttpServer;

import io.display.sdk.AdRequestTest;
import io.display.sdk.Controller;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BannerAdapterTest {

    /**
     * Records "loaded" or "failed <code>" in order and keeps the loaded view so its children can
     * be checked.
     */
    static class RecordingListener implements CustomEventBannerListener {
        final List<String> events = new ArrayList<>();
        View view;

        @Override public void onAdLoaded(View view) {
            this.view = view;
            events.add("loaded");
        }
        @Override public void onAdFailedToLoad(int errorCode) {
            events.add("failed " + errorCode);
        }
        @Override public void onAdOpened() { }
        @Override public void onAdClicked() { }
        @Override public void onAdLeftApplication() { }
        @Override public void onAdClosed() { }
    }

    @Test
    public void initsTheSdkThenLoadsAndRendersTheBanner() throws Exception {
        // The server's handler reads answer[0] on every request, so the answer can be filled in
        // after the server has started and its port is known.
        JSONObject[] answer = new JSONObject[1];
        HttpServer server = AdRequestTest.server(answer);
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        answer[0] = new JSONObject()
                .put("placements", new JSONObject().put("b1", new JSONObject().put("type", "banner")))
                .put("ads", new JSONArray().put(AdRequestTest.vastBanner(
                        "<MediaFile type=\"video/mp4\">" + base + "/b" + System.nanoTime() + ".mp4</MediaFile>")));
        try {
            Controller controller = Controller.getInstance();
            // Clearing initialized sends the adapter down its SDK initialisation path; the service
            // URL is pointed at the local server.
            controller.initialized = false;
            controller.eventListener = null;
            controller.serviceClient.url = base + "/srv";

            RecordingListener listener = new RecordingListener();
            // Server parameters arrive as JSON carrying appID and placementID; the remaining
            // arguments are null.
            new BannerAdapter().requestBannerAd(RuntimeEnvironment.getApplication(), listener,
                    "{\"appID\":\"app1\",\"placementID\":\"b1\"}", null, null, null);
            // Waits up to about 10 s, idling the main looper, until the listener records an event.
            AdRequestTest.await(listener.events);

            assertEquals("[loaded]", listener.events.toString());
            assertTrue(controller.initialized);
            // The banner view is a ViewGroup holding exactly one rendered child.
            assertEquals(1, ((ViewGroup) listener.view).getChildCount());
        } finally {
            // Stopping in finally frees the port even when an assertion fails.
            server.stop(0);
        }
    }

    @Test
    public void reportsAnUnknownPlacementAsError0() {
        Controller controller = Controller.getInstance();
        controller.initialized = true;
        RecordingListener listener = new RecordingListener();
        new BannerAdapter().requestBannerAd(RuntimeEnvironment.getApplication(), listener,
                "{\"appID\":\"app1\",\"placementID\":\"nowhere\"}", null, null, null);
        // No await is needed: the unknown placement is reported during requestBannerAd itself,
        // with error code 0.
        assertEquals("[failed 0]", listener.events.toString());
    }
}
