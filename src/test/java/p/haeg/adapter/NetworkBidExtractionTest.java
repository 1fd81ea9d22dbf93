/*
 * Drives IronSourceRewardedAdData directly. The config names the key %s_bid under rewarded, and
 * the placement fills it in. loadData gets a weak reference to a fake ad whose nested BidStore
 * holds a response with URL-encoded bid markup. The tests check the creative id, the ad type and
 * the stored data, and that clearData drops the data.
 */
package p.haeg.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.ref.WeakReference;
import java.net.URLEncoder;

// Robolectric: a bid without video data is logged through android.util.Log.
@RunWith(RobolectricTestRunner.class)
public class NetworkBidExtractionTest {

    static class BidStore {
        /**
         * Placement place7 turns %s_bid into place7_bid, which is this field. Placement place9
         * gives place9_bid, which no field has, so that extractor finds no creative id.
         */
        final String place7_bid;

        BidStore(String response) {
            this.place7_bid = response;
        }
    }

    static class LoadedAd {
        /**
         * The response sits one object below the ad passed to loadData, so the extractor must look
         * into the ad's fields to reach it.
         */
        final BidStore store;

        LoadedAd(BidStore store) {
            this.store = store;
        }
    }

    private static IronSourceRewardedAdData extractorFor(String placement) throws Exception {
        IronSourceConfig config = new IronSourceConfig(
                new JSONObject("{\"rewarded\":{\"tag\":{\"key\":\"%s_bid\",\"md\":2}}}"));
        return new IronSourceRewardedAdData(config, AdSdk.IRONSOURCE, AdFormat.REWARDED, placement);
    }

    private static Object adWithBid(String bid) throws Exception {
        String markup = "{\"seatbid\":{\"bid\":[" + bid + "]}}";
        String response = new JSONObject().put("adMarkup", URLEncoder.encode(markup, "utf-8")).toString();
        return new LoadedAd(new BidStore(response));
    }

    @Test
    public void readsTheCreativeIdAndVideoOfTheFirstBidForThePlacement() throws Exception {
        IronSourceRewardedAdData extractor = extractorFor("place7");
        extractor.loadData(new WeakReference<>(adWithBid(
                "{\"crid\":\"cr-42\",\"ext\":{\"videoData\":{\"videoSource\":{\"url\":\"https://v/1.mp4\"}}}}")));

        assertEquals("cr-42", extractor.getCreativeId());
        // The bid's ext.videoData.videoSource.url is what makes the ad type VIDEO; the bid without
        // it reports no video.
        assertEquals(AdType.VIDEO, extractor.getAdType());

        extractor.clearData();
        assertNull(extractor.getData());
    }

    @Test
    public void findsNothingForAnotherPlacementOrABidWithoutVideo() throws Exception {
        IronSourceRewardedAdData other = extractorFor("place9");
        other.loadData(new WeakReference<>(adWithBid("{\"crid\":\"cr-42\"}")));
        assertNull(other.getCreativeId());

        IronSourceRewardedAdData noVideo = extractorFor("place7");
        // Both creativeId and crid are present, and cr-7 is expected, so creativeId wins over
        // crid.
        noVideo.loadData(new WeakReference<>(adWithBid("{\"creativeId\":\"cr-7\",\"crid\":\"x\"}")));
        assertEquals("cr-7", noVideo.getCreativeId());
        assertFalse(noVideo.hasVideo);
        assertTrue(noVideo.getData() instanceof JSONObject);
    }
}
