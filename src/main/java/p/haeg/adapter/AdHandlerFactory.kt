/*
 * Builds the mediated-ad handler for a Prebid interstitial. A PrebidBidResponseLoader is attached
 * to the params as ad data and is loaded with the Prebid object found from those params, when one
 * exists. It is then asked for its data type and whether it is VAST. The data type picks a set of
 * AdCidType references for the mediator. The VAST answer picks between two adapter classes, and
 * both are given the params and those references.
 */
package p.haeg.adapter

import com.appharbr.sdk.engine.AdSdk
import java.lang.ref.WeakReference

class AdHandlerFactory {

    fun createAdHandler(adNetworkParams: AdNetworkParams): MediatedAd {
        // The provider is set as the params' ad data, where the adapters read it.
        val prebidExtraResponseProvider = PrebidBidResponseLoader(adNetworkParams).apply {
            adNetworkParams.adData = this
        }
        // The prebid object is resolved from the params' ad view.
        val prebidObject = PrebidObjectProvider.getPrebidObject(adNetworkParams)
        // When no Prebid object is found, loading is skipped and the type and VAST checks below
        // run on a loader that was never loaded.
        prebidObject?.let {
            prebidExtraResponseProvider.loadData(WeakReference(it))
        }
        val adTemplatesIds =
            resolveAdTemplates(adNetworkParams, prebidExtraResponseProvider.getDataType())

        // The adapter choice rests only on isVast, not on the data type used for the references,
        // so MRAID data gets MRAID references but goes to PrebidInterstitialAdapter6 whenever
        // isVast is false.
        return if (prebidExtraResponseProvider.isVast()) {
            PrebidInterstitialAdapter2(adNetworkParams, adTemplatesIds)
        } else {
            PrebidInterstitialAdapter6(adNetworkParams, adTemplatesIds)
        }
    }

    fun resolveAdTemplates(
        adNetworkParams: AdNetworkParams,
        adType: AdDataType
    ): PrebidMediationRefIdParams {
        // Only MRAID and VAST map to references; every other type gets PrebidMediationRefIdParams
        // with its defaults.
        return when (adType) {
            AdDataType.MRAID -> resolveMraidTemplates(adNetworkParams)
            AdDataType.VAST -> resolveVastTemplates(adNetworkParams)
            else -> PrebidMediationRefIdParams()
        }
    }

    fun resolveMraidTemplates(adNetworkParams: AdNetworkParams): PrebidMediationRefIdParams {
        // Only ADMOB and MAX have MRAID references, a web view one and a dialog one; any other
        // mediator, GAM included, gets the defaults.
        return when (adNetworkParams.mediatorExtraData.mediatorSdk) {
            AdSdk.ADMOB -> PrebidMediationRefIdParams(
                webView = AdCidType.PREBID_ADMOB_INTERSTITIAL_MRAID_WEBVIEW,
                androidDialog = AdCidType.PREBID_ADMOB_INTERSTITIAL_MRAID_DIALOG
            )

            AdSdk.MAX -> PrebidMediationRefIdParams(
                webView = AdCidType.PREBID_MAX_INTERSTITIAL_MRAID_WEBVIEW,
                androidDialog = AdCidType.PREBID_MAX_INTERSTITIAL_MRAID_DIALOG
            )

            else -> PrebidMediationRefIdParams()
        }
    }

    /**
     * Same mapping as for MRAID, plus an exoPlayer reference for each of the two mediators.
     */
    fun resolveVastTemplates(adNetworkParams: AdNetworkParams): PrebidMediationRefIdParams {
        return when (adNetworkParams.mediatorExtraData.mediatorSdk) {
            AdSdk.ADMOB -> PrebidMediationRefIdParams(
                webView = AdCidType.PREBID_ADMOB_INTERSTITIAL_VAST_WEBVIEW,
                androidDialog = AdCidType.PREBID_ADMOB_INTERSTITIAL_VAST_DIALOG,
                exoPlayer = AdCidType.PREBID_ADMOB_INTERSTITIAL_VAST_EXOPLAYER
            )

            AdSdk.MAX -> PrebidMediationRefIdParams(
                webView = AdCidType.PREBID_MAX_INTERSTITIAL_VAST_WEBVIEW,
                androidDialog = AdCidType.PREBID_MAX_INTERSTITIAL_VAST_DIALOG,
                exoPlayer = AdCidType.PREBID_MAX_INTERSTITIAL_VAST_EXOPLAYER
            )

            else -> PrebidMediationRefIdParams()
        }
    }
}
