/*
 * Checks that AdProvider, built on a config whose rewarded data key is the creative-id
 * placeholder, reads the creative id, impression id and markup out of a placeholder-keyed map held
 * by a Chartboost Ad, and flags the markup as VAST. The fake ad exposes nothing but that map
 * field, so the provider has to locate the values inside the ad object itself.
 */
package p.haeg.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.chartboost.sdk.ads.Ad;

import org.json.JSONObject;
import org.junit.Test;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class AdProviderTest {

    /**
     * The object the provider reads: one map whose keys are the placeholder strings the test
     * fills, and no other state.
     */
    static class FullscreenAd implements Ad {
        final Map<String, String> templateParams = new HashMap<>();
    }

    @Test
    public void readsIdsAndVastMarkupFromTheAdsDataMap() throws Exception {
        AdConfig config = new AdConfig(
                new JSONObject("{\"rewarded\":{\"data\":{\"key\":\"{% crid %}\",\"md\":2}}}"), "rewarded") { };
        AdProvider provider = new AdProvider(config);
        FullscreenAd ad = new FullscreenAd();
        ad.templateParams.put("{% crid %}", "crid-7");
        ad.templateParams.put("{% impression_id %}", "imp-7");
        ad.templateParams.put("{% adm %}", "<VAST version=\"4.0\"></VAST>");
        // The encoding entry is empty, yet the markup is still expected back verbatim as plain
        // VAST text.
        ad.templateParams.put("{% encoding %}", "");

        provider.loadData(new WeakReference<>(ad));

        assertEquals("crid-7", provider.getCreativeId());
        assertEquals("imp-7", provider.getImpressionId());
        assertTrue(provider.isVastAd());
        assertEquals("<VAST version=\"4.0\"></VAST>", provider.getMarkup());
    }
}
