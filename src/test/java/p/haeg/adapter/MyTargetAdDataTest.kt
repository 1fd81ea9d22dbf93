/*
 * Checks how MyTargetAdData reads a myTarget interstitial. The config points at the ad's section
 * field, and the section's type decides the result. An HTML section yields its id and its source
 * as MRAID markup, with no JSON data. Any other type yields the id and a JSON object holding the
 * landing page and title, typed INTERSTITIAL_AD_JSON, with no source.
 */
package p.haeg.adapter

import com.appharbr.sdk.engine.adformat.AdFormat
import com.my.target.common.BaseAd
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.lang.ref.WeakReference

@RunWith(RobolectricTestRunner::class)
class MyTargetAdDataTest {

    /**
     * A plain holder for the values the extractor reads. In each case below only one of source and
     * trackingLink is set.
     */
    class Section(val type: String, val id: String, val source: String?, val trackingLink: String?, val title: String?)

    class LoadedAd(val section: Section) : BaseAd()

    /**
     * Builds the config and loads the section straight away through a weak reference, so each call
     * returns the data of one fresh ad.
     */
    private fun extract(format: AdFormat, section: Section): MyTargetAdData {
        val config = MyTargetConfigHolder(JSONObject("""{"interstitial":{"obj":{"key":"section","md":2}}}"""), "interstitial")
        return MyTargetAdData(format, config).apply { loadData(WeakReference(LoadedAd(section))) }
    }

    @Test
    fun htmlCreativeIsReadAsMraidSourceAndJsonCreativeAsTrackingData() {
        val mraid = extract(AdFormat.INTERSTITIAL, Section("HTML", "c-1", "<div>ad</div>", null, null))
        assertEquals("c-1", mraid.getCreativeId())
        assertEquals("<div>ad</div>", mraid.getSource())
        assertEquals(AdType.MRAID, mraid.getMediaType())
        assertNull(mraid.getData())

        val json = extract(AdFormat.INTERSTITIAL, Section("banner", "c-2", null, "https://land.test/", "Title"))
        assertEquals("c-2", json.getCreativeId())
        assertNull(json.getSource())
        assertEquals("https://land.test/", json.getData()?.getString("landing_page"))
        assertEquals("Title", json.getData()?.getString("title"))
        // The JSON case is typed through getNativeAdType, not through the media type used for
        // MRAID.
        assertEquals(AdType2.INTERSTITIAL_AD_JSON, json.getNativeAdType())
    }
}
