/*
 * Checks MolocoRewardedData and MolocoAdWrapper. Under a config keyed on bidResponse,
 * MolocoRewardedData reads a Moloco ad's bid-response JSON and keeps the markup and creative id of
 * the first bid. MolocoAdWrapper hands its ad to that data on load. Data once held is kept until
 * it is cleared, and the wrapper falls back to the mediator's creative id when the bid's crid is
 * empty. LoadedAd exposes only the raw JSON string, in the field the config names.
 */
package p.haeg.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.moloco.sdk.publisher.FullscreenAd;

import org.json.JSONObject;
import org.junit.Test;

import java.lang.ref.WeakReference;

public class MolocoRewardedDataTest {

    static class LoadedAd implements FullscreenAd {
        final String bidResponse;

        LoadedAd(String bidResponse) {
            this.bidResponse = bidResponse;
        }
    }

    @Test
    public void readsTheFirstBidsMarkupAndCreativeIdOutOfTheAdOnce() throws Exception {
        MolocoRewardedConfig config = new MolocoRewardedConfig(
                new JSONObject("{\"rewarded\":{\"data\":{\"key\":\"bidResponse\",\"md\":1}}}"));
        MolocoRewardedData data = new MolocoRewardedData(config);

        // The first seatbid holds two bids, and only the first one, crid-1 with <VAST/>, is kept.
        data.loadData(new WeakReference<>(new LoadedAd(
                "{\"seatbid\":[{\"bid\":[{\"crid\":\"crid-1\",\"adm\":\"<VAST/>\"},{\"crid\":\"crid-2\",\"adm\":\"x\"}]}]}")));
        assertEquals("<VAST/>", data.getData());
        assertEquals("crid-1", data.getCreativeId());

        // Once markup is held, a later ad is not read until the data is cleared.
        LoadedAd next = new LoadedAd("{\"seatbid\":[{\"bid\":[{\"crid\":\"crid-3\",\"adm\":\"<VAST>3</VAST>\"}]}]}");
        data.loadData(new WeakReference<>(next));
        // crid-1 remains because the second load was ignored while markup was held.
        assertEquals("crid-1", data.getCreativeId());
        data.clearData();
        assertNull(data.getData());
        data.loadData(new WeakReference<>(next));
        // After clearData the same ad object is read again, and its markup is taken.
        assertEquals("<VAST>3</VAST>", data.getData());
    }

    @Test
    public void theWrapperLoadsItsAdIntoTheDataAndFallsBackToTheMediatorsCreativeId() throws Exception {
        MolocoRewardedConfig config = new MolocoRewardedConfig(
                new JSONObject("{\"rewarded\":{\"data\":{\"key\":\"bidResponse\",\"md\":1}}}"));
        MediatorExtraData extra = new MediatorExtraData(AdSdk.MOLOCO, null, AdFormat.REWARDED, "unit");
        extra.setCreativeId("mediator-crid");
        LoadedAd ad = new LoadedAd("{\"seatbid\":[{\"bid\":[{\"crid\":\"\",\"adm\":\"<VAST/>\"}]}]}");
        MolocoAdWrapper wrapper = new MolocoAdWrapper(ad, AdFormat.REWARDED, extra, new MolocoRewardedData(config));

        // Even with null passed in, the wrapper reads the ad it was built with.
        wrapper.onAdLoaded(null);
        assertEquals("<VAST/>", wrapper.getAdData());
        // The bid's crid is empty, so formatPayload returns the creative id set on the mediator's
        // extra data.
        assertEquals("mediator-crid", wrapper.formatPayload(ad));

        // Once released, the wrapper no longer hands an ad to its data.
        wrapper.releaseResources();
        // Clearing the data first means the null below can only come from the load being skipped.
        wrapper.clearAdData();
        wrapper.onAdLoaded(ad);
        assertNull(wrapper.getAdData());
    }
}
