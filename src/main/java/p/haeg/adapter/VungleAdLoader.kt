/*
 * Finds a BaseAd object inside an ad object through a reflection cid, using the md value from the
 * per-format config. findVungleConfig returns null when the stored object for that format is not
 * an AdNetworkConfigHolder2.
 */
package p.haeg.adapter

import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import com.vungle.ads.BaseAd

internal object VungleAdLoader {
    fun createVungleAd(adObject: Any?, adFormat: AdFormat, reflectionId: AdCidType): BaseAd? {
        // Returns null when the BaseAd class is not present.
        return ClassChecker.isClassAvailable("com.vungle.ads.BaseAd")
            .takeIf { it }?.let {
                // md falls back to 0 when the config or its obj is missing, and the lookup still
                // runs with that value.
                val md = findVungleConfig(adFormat)?.obj?.md ?: 0
                AdObjectFactory.findObject(
                    reflectionId,
                    BaseAd::class.java,
                    adObject,
                    md
                )
            }
    }

    fun findVungleConfig(adFormat: AdFormat?) = AdapterManager.getInstance()
        .getAdapterObject(AdSdk.VUNGLE, adFormat) as? AdNetworkConfigHolder2
}
