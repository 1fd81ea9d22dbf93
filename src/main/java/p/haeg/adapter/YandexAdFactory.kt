/*
 * Chooses a banner adapter for an ad view. The banner config from AdapterManager feeds an
 * extractor that loads the view, and that extractor is stored on the params before either adapter
 * is constructed.
 */
package p.haeg.adapter

import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import java.lang.ref.WeakReference

class YandexAdFactory {
    fun createAdapter(adNetworkParams: AdNetworkParams): MediatedAd? {
        // With as?, an object of another type leaves config null.
        val config = AdapterManager.getInstance().getAdapterObject(AdSdk.YANDEX, AdFormat.BANNER) as? YandexBannerConfig
        val extractor = YandexBannerDataExtractor(config)
        extractor.loadData(WeakReference(adNetworkParams.adView))
        adNetworkParams.adData = extractor
        // The extraction result decides the adapter: MRAID creatives get YandexMraidBannerAdapter, all
        // others the fallback.
        return if (extractor.isMraid()) {
            YandexMraidBannerAdapter(adNetworkParams)
        } else {
            YandexFallbackAdapter(adNetworkParams)
        }
    }
}
