/*
 * Checks that the banner extractor falls back to MRAID markup when the structure field holds no
 * ads. A banner view subclass exposes the structure and markup as properties, and the config names
 * them under its in_data and data keys. After loadData, the extractor must report MRAID and return
 * that markup.
 */
package p.haeg.adapter

import android.content.Context
import com.yandex.mobile.ads.banner.BannerAdView
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.lang.ref.WeakReference

@RunWith(RobolectricTestRunner::class)
class YandexBannerDataExtractorTest {

    private class LoadedBanner(context: Context) : BannerAdView(context) {
        /**
         * The ads array is empty, which is what must trigger the fallback to markup.
         */
        val structure = """{"native":{"ads":[]}}"""
        val markup = "<html><body>banner</body></html>"
    }

    @Test
    fun aStructureWithoutAdsFallsBackToTheMraidMarkup() {
        val config = YandexBannerConfig(
            JSONObject("""{"banner":{"in_data":{"key":"structure","md":1},"data":{"key":"markup","md":1}}}""")
        )
        val extractor = YandexBannerDataExtractor(config)

        extractor.loadData(WeakReference(LoadedBanner(RuntimeEnvironment.getApplication())))

        assertTrue(extractor.isMraid())
        assertEquals("<html><body>banner</body></html>", extractor.getMarkup())
    }
}
