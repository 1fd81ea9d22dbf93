package p.haeg.adapter

import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import java.lang.ref.WeakReference

class YandexAdFactory {
    fun createAdapter(adNetworkParams: AdNetworkParams): MediatedAd? {
        // A missing or differently typed config becomes null rather than a cast failure.
        val config = AdapterManager.getInstance().getAdapterObject(AdSdk.YANDEX, AdFormat.BANNER) as? YandexBannerConfig
        val adapter = YandexBannerAdapter2(config)
        adapter.loadData(WeakReference(adNetworkParams.adView))
        adNetworkParams.adData = adapter
        // The extraction result decides the adapter: MRAID creatives get YandexBannerAdapter3, all
        // others the fallback.
        return if (adapter.isMraid()) {
            YandexBannerAdapter3(adNetworkParams)
        } else {
            YandexFallbackAdapter(adNetworkParams)
        }
    }
}
