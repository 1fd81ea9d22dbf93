/*
 * Checks two wrappers that read data straight out of a loaded ad object. An IronSource banner
 * finds a bid response in a field named after its ad unit, and an InMobi native ad passes on a
 * JSON object held by the ad. Each test loads a hand-made view, reads the result, then resets the
 * wrapper and expects the data to be gone.
 */
package p.haeg.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.URLEncoder;

@RunWith(RobolectricTestRunner.class)
public class NetworkAdWrapperDataTest {

    static class BannerView {
        /**
         * The config key %s_bid, filled with the ad unit unit7, gives unit7_bid, which is this
         * field's name.
         */
        final String unit7_bid;

        BannerView(String response) {
            this.unit7_bid = response;
        }
    }

    static class NativeView {
        final JSONObject content;

        NativeView(JSONObject content) {
            this.content = content;
        }
    }

    @Before
    public void openStorage() {
        LocalStorage.getInstance(RuntimeEnvironment.getApplication());
    }

    @Test
    public void ironSourceBannerReadsTheCreativeIdOfItsUnitsBidUntilStopped() throws Exception {
        String markup = "{\"seatbid\":{\"bid\":[{\"crid\":\"cr-9\"}]}}";
        // The markup is URL-encoded inside adMarkup, so the adapter must decode it before it can
        // read the crid of seatbid.bid[0].
        BannerView view = new BannerView(new JSONObject().put("adMarkup", URLEncoder.encode(markup, "utf-8")).toString());
        IronSourceBannerConfig config = new IronSourceBannerConfig(
                new JSONObject("{\"banner\":{\"raw\":{\"key\":\"%s_bid\",\"md\":2}}}"));
        IronSourceBannerAdapter2 banner = new IronSourceBannerAdapter2(view,
                new MediatorExtraData(AdSdk.IRONSOURCE, view, AdFormat.BANNER, "unit7"), config);

        banner.onAdLoaded(view);
        assertEquals("cr-9", banner.getCreativeId());

        banner.stopAd();
        assertNull(banner.getCreativeId());
    }

    @Test
    public void inMobiNativeHandsOnTheJsonFoundInTheLoadedAd() throws Exception {
        NativeView view = new NativeView(new JSONObject().put("title", "Radio"));
        InMobiNativeAd ad = new InMobiNativeAd(view, new MediatorExtraData(AdSdk.INMOBI, view, AdFormat.NATIVE));

        ad.onAdLoaded(view);
        assertEquals("{\"title\":\"Radio\"}", ad.formatPayload(null));

        ad.loadAd();
        // After loadAd the payload is expected to be the empty string, not null.
        assertEquals("", ad.formatPayload(null));
    }
}
