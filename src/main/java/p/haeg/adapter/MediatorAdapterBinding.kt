package p.haeg.adapter

import android.app.Activity
import android.view.ViewGroup
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import com.bytedance.sdk.openadsdk.api.banner.PAGBannerAd
import java.lang.ref.WeakReference

/**
 * Banner wrapper that always reports Pangle as its SDK and reads ids, size and view from the
 * mediator extra data.
 */
class MediatorAdapterBinding(
    private val mediatorExtraData: MediatorExtraData,
    private val nativeFormatClass: AdHtmlType,
    private val adFormat: AdFormat,
    override val metaDataExtractor: AdExtractor<Any>
) : BannerAdWrapper(), AdController {

    override fun onActivityBound(activity: Activity) {
    }

    override fun onActivityUnbound() {
    }

    override val adSdk: AdSdk
        get() = AdSdk.PANGLE

    override val adUnitId: String
        get() = mediatorExtraData.adUnitId

    override val placementId: String?
        get() = mediatorExtraData.placementId

    override val bannerContainer: ViewGroup?
        get() {
            // A ViewGroup ad view is used directly; a Pangle banner ad supplies its bannerView,
            // but only for the banner format.
            return if (mediatorExtraData.adView is ViewGroup) {
                mediatorExtraData.adView as? ViewGroup
            } else if (adFormat == AdFormat.BANNER && isPangleBannerAd(mediatorExtraData.adView)) {
                (mediatorExtraData.adView as PAGBannerAd).bannerView as? ViewGroup
            } else {
                null
            }
        }

    fun isPangleBannerAd(adView: Any?): Boolean {
        // The class check comes first, so the PAGBannerAd type check is never evaluated when the
        // Pangle SDK is absent.
        return  if (ClassChecker.isClassAvailable("com.bytedance.sdk.openadsdk.api.banner.PAGBannerAd") && adView is PAGBannerAd) {
            true
        } else {
            false
        }
    }

    override val adSize: AdSize
        get() = mediatorExtraData.getAdSize(AdFormat.BANNER)

    override val mediatorSdk: AdSdk
        get() = mediatorExtraData.mediatorSdk

    /**
     * Synchronized so loads from different threads store into the shared extractor one at a time.
     */
    @Synchronized
    override fun onAdLoaded(adView: Any?) {
        val ad = if (adFormat == AdFormat.BANNER && isPangleBannerAd(adView)) {
            (adView as PAGBannerAd).bannerView
        } else {
            adView
        }

        // Held weakly so the extractor does not keep the ad view alive after it is dropped
        // elsewhere.
        metaDataExtractor.store(WeakReference(ad))
    }

    override fun getMetaData(adView: Any?): String? {
        return metaDataExtractor.extract()
    }

    override fun resolveFormatClass(): AdHtmlType {
        // Banner and full-screen formats take the type from the extractor; all other formats use
        // the type given at construction.
        return when (adFormat) {
            AdFormat.BANNER, AdFormat.INTERSTITIAL, AdFormat.REWARDED -> {
                metaDataExtractor.formatType
            }
            else -> nativeFormatClass
        }
    }

    override val noResult: Nothing?
        get() = null

    override val noView: Nothing?
        get() = null

    override val noImage: Nothing?
        get() = null

    override fun onDismiss() {
    }

    override fun releaseResources() {
        metaDataExtractor.clear()
    }
}
