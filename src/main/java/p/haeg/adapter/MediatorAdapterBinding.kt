/*
 * Presents a mediated ad as a Pangle ad to the controller, taking unit, placement, mediator and
 * format config from MediatorExtraData. The container is the ad object itself when it is a
 * ViewGroup, or, for banners, the view of a Pangle banner. onAdLoaded hands the loaded ad to
 * metaDataExtractor through a weak reference, unwrapping a Pangle banner to its view first.
 * formatPayload later reads the extracted data back as a string, and releaseResources clears it.
 */
package p.haeg.adapter

import android.app.Activity
import android.view.ViewGroup
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import com.bytedance.sdk.openadsdk.api.banner.PAGBannerAd
import java.lang.ref.WeakReference

class MediatorAdapterBinding(
    private val mediatorExtraData: MediatorExtraData,
    private val nativeFormatClass: AdType,
    private val adFormat: AdFormat,
    val metaDataExtractor: AdExtractor<Any>
) : BaseAdWrapper(), AdController {

    fun onActivityBound(activity: Activity) {
    }

    fun onActivityUnbound() {
    }

    override fun getSdk(): AdSdk =
        AdSdk.PANGLE

    override fun getAdUnitId(): String =
        mediatorExtraData.adUnitId.orEmpty()

    override fun getNetworkPlacement(): String? =
        mediatorExtraData.placementId

    override fun getContainer(): ViewGroup? =
        run {
            // A ViewGroup ad object wins. A Pangle banner gives its bannerView only for the BANNER
            // format, and anything else gives null.
            return if (mediatorExtraData.adObject is ViewGroup) {
                mediatorExtraData.adObject as? ViewGroup
            } else if (adFormat == AdFormat.BANNER && isPangleBannerAd(mediatorExtraData.adObject)) {
                (mediatorExtraData.adObject as PAGBannerAd).bannerView as? ViewGroup
            } else {
                null
            }
        }

    fun isPangleBannerAd(adView: Any?): Boolean {
        // The class check comes first, so the PAGBannerAd type test is only reached when the
        // Pangle SDK is present.
        return  if (ClassChecker.isClassAvailable("com.bytedance.sdk.openadsdk.api.banner.PAGBannerAd") && adView is PAGBannerAd) {
            true
        } else {
            false
        }
    }

    /**
     * Falls back to a banner format config when the mediator supplied none.
     */
    val adSize: AdFormatConfig
        get() = mediatorExtraData.adFormatConfig ?: AdFormatConfig(AdFormat.BANNER)

    override fun getMediationSdk(): AdSdk =
        mediatorExtraData.mediatorSdk

    /**
     * Synchronized, so only one thread at a time passes an ad to the extractor.
     */
    @Synchronized
    override fun onAdLoaded(adView: Any?) {
        val ad = if (adFormat == AdFormat.BANNER && isPangleBannerAd(adView)) {
            (adView as PAGBannerAd).bannerView
        } else {
            adView
        }

        // Held weakly, so the extractor does not keep the ad alive.
        metaDataExtractor.loadData(WeakReference(ad))
    }

    override fun formatPayload(payload: Any?): String {
        // Empty string when the extractor holds no data; the payload argument is not read.
        return metaDataExtractor.data?.toString().orEmpty()
    }

    override fun getAdType(): AdType {
        // Banner, interstitial and rewarded take their type from the extractor; every other format
        // reports nativeFormatClass.
        return when (adFormat) {
            AdFormat.BANNER, AdFormat.INTERSTITIAL, AdFormat.REWARDED -> {
                metaDataExtractor.getAdType()
            }
            else -> nativeFormatClass
        }
    }

    val noResult: Nothing?
        get() = null

    val noView: Nothing?
        get() = null

    val noImage: Nothing?
        get() = null

    override fun stopAd() {
    }

    override fun releaseResources() {
        metaDataExtractor.clearData()
    }
}
