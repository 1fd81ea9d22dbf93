package p.haeg.adapter

import com.appharbr.sdk.engine.AdSdk
import java.lang.ref.WeakReference

class AdHandlerFactory {

    fun createAdHandler(adNetworkParams: AdNetworkParams): MediatedAd {
        // The provider takes the place of adNetworkParams.adView, so any code that reads adView
        // later receives the provider and not the original view.
        val prebidExtraResponseProvider = PrebidExtraResponseProvider(adNetworkParams).apply {
            adNetworkParams.adView = this
        }
        // The prebid object is fetched after adView is replaced, so it is resolved from the params
        // that already hold the provider.
        val prebidObject = PrebidObjectProvider.getPrebidObject(adNetworkParams)
        prebidObject?.let {
            // Only a weak reference is kept, so the provider does not keep the prebid object
            // alive.
            prebidExtraResponseProvider.setPrebidRef(WeakReference(it))
        }
        val adTemplatesIds =
            resolveAdTemplates(adNetworkParams, prebidExtraResponseProvider.getAdDataType())

        // VAST responses use the second adapter; MRAID, JSON and unknown responses use the first.
        return if (prebidExtraResponseProvider.isVastResponse()) {
            PrebidInterstitialAdapter2(adNetworkParams, adTemplatesIds)
        } else {
            PrebidInterstitialAdapter1(adNetworkParams, adTemplatesIds)
        }
    }

    fun resolveAdTemplates(
        adNetworkParams: AdNetworkParams,
        adType: AdDataType
    ): PrebidMediationRefIdParams {
        // Data types other than MRAID and VAST get empty template ids.
        return when (adType) {
            AdDataType.MRAID -> resolveMraidTemplates(adNetworkParams)
            AdDataType.VAST -> resolveVastTemplates(adNetworkParams)
            else -> PrebidMediationRefIdParams()
        }
    }

    fun resolveMraidTemplates(adNetworkParams: AdNetworkParams): PrebidMediationRefIdParams {
        // Only AdMob and MAX have MRAID template ids; other mediators get an empty set.
        return when (adNetworkParams.mediatorExtraData.sdk) {
            AdSdk.ADMOB -> PrebidMediationRefIdParams(
                webView = InneractiveValue.PREBID_ADMOB_INTERSTITIAL_MRAID_WEBVIEW,
                dialog = InneractiveValue.PREBID_ADMOB_INTERSTITIAL_MRAID_DIALOG
            )

            AdSdk.MAX -> PrebidMediationRefIdParams(
                webView = InneractiveValue.PREBID_MAX_INTERSTITIAL_MRAID_WEBVIEW,
                dialog = InneractiveValue.PREBID_MAX_INTERSTITIAL_MRAID_DIALOG
            )

            else -> PrebidMediationRefIdParams()
        }
    }

    fun resolveVastTemplates(adNetworkParams: AdNetworkParams): PrebidMediationRefIdParams {
        // VAST adds an ExoPlayer id to the WebView and dialog ids, for AdMob and MAX only.
        return when (adNetworkParams.mediatorExtraData.sdk) {
            AdSdk.ADMOB -> PrebidMediationRefIdParams(
                webView = InneractiveValue.PREBID_ADMOB_INTERSTITIAL_VAST_WEBVIEW,
                dialog = InneractiveValue.PREBID_ADMOB_INTERSTITIAL_VAST_DIALOG,
                exoPlayer = InneractiveValue.PREBID_ADMOB_INTERSTITIAL_VAST_EXOPLAYER
            )

            AdSdk.MAX -> PrebidMediationRefIdParams(
                webView = InneractiveValue.PREBID_MAX_INTERSTITIAL_VAST_WEBVIEW,
                dialog = InneractiveValue.PREBID_MAX_INTERSTITIAL_VAST_DIALOG,
                exoPlayer = InneractiveValue.PREBID_MAX_INTERSTITIAL_VAST_EXOPLAYER
            )

            else -> PrebidMediationRefIdParams()
        }
    }
}
