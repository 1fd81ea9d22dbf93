/*
 * Checks that one loadData call yields the ad type, the markup type, a creative id and enriched
 * data. The fake rewarded ad's creatives property holds the raw response, under the name given by
 * the config key.
 */
package p.haeg.adapter

import com.appharbr.sdk.engine.adformat.AdFormat
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.lang.ref.WeakReference

@RunWith(RobolectricTestRunner::class)
class PangleMetaDataExtractorTest {

    private class FakeRewardedAd(val creatives: String)

    @Test
    fun readsVideoCreativeIdAndClickTargetFromTheAdResponse() {
        val config = PangleRewardedConfig(
            JSONObject("""{"rewarded":{"data":{"key":"creatives","md":2}}}""")
        )
        val response = """{"creatives":[{"image_mode":5,"app":{"download_url":"https://store.example/app"},
            "session_params":{"parent_aid":"c1"}}]}"""
        val extractor = PangleMetaDataExtractor(
            config, AdCidType.PANGLE_JSON_REWARDED_DATA,
            AdCidType.PANGLE_JSON_REWARDED_ALTERNATIVE_DATA, AdFormat.REWARDED
        )

        extractor.loadData(WeakReference(FakeRewardedAd(response)))

        assertEquals(AdType.VIDEO, extractor.getAdType())
        assertEquals(AdType2.REWARDED_AD_VAST, extractor.getAdMarkupType())
        /**
         * c1 comes from session_params.parent_aid of the first creative. target_url is expected to
         * be copied into that creative from app.download_url.
         */
        assertEquals("c1", extractor.getCreativeId())
        assertEquals(
            "https://store.example/app",
            extractor.getData()!!.getJSONArray("creatives").getJSONObject(0).getString("target_url")
        )
    }
}
