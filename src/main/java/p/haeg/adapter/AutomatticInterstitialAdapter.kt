/*
 * Verifies Automattic interstitial ads. It wraps the ad in MediatorExtraData, builds a handle with
 * AdNetworkFactory, and returns the status of that handle's mediated ad. A reason from
 * getVerificationReason is reported to qualityListenerRef and ends verification with DO_NOT_WAIT.
 * The adapter field assigned in verifyAd is reused by startVerification, which hands it the ad
 * object once verification starts.
 */
package p.haeg.adapter

import com.appharbr.sdk.adapter.AdQualityListener
import com.appharbr.sdk.adapter.VerificationStatus
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat

class AutomatticInterstitialAdapter(mediationParams: MediationParams) :
    BaseAdController<Any>(mediationParams) {

    /**
     * Always an Automattic interstitial keyed by adUnitId; verifyAd replaces adSdk with the SDK it
     * was given.
     */
    fun createAdWrapper(adObject: Any, adUnitId: String?, adView: Any?): MediatorExtraData {
        return MediatorExtraData(
            AdSdk.AUTOMATTIC,
            adObject,
            AdFormat.INTERSTITIAL,
            adUnitId
        )
    }

    override fun verifyAd(
        adObject: Any,
        adDataObject: String?,
        adNetworkSdk: AdSdk,
        networkAdUnit: String?,
        placementId: String?,
        adUnitId: String?,
        mediationUnitId: String?,
        mediationData: Map<String, Any?>?,
        adLoadCallback: AdVerificationListener?
    ): VerificationStatus {
        super.verifyAd(
            adObject,
            adDataObject,
            adNetworkSdk,
            networkAdUnit,
            placementId,
            adUnitId,
            mediationUnitId,
            mediationData,
            adLoadCallback
        )
        // Returning here skips building the handle, so adapter is not set by this call.
        if (reportNotVerified(adNetworkSdk, adObject)) return VerificationStatus.DO_NOT_WAIT
        // A null network unit is passed as "". The assignments below override the defaults, and
        // mediationUnitId falls back to adUnitId when null.
        val extraData = createAdWrapper(adObject, networkAdUnit ?: "", adDataObject)
        extraData.adId = adDataObject
        extraData.mediationUnitId = mediationUnitId ?: adUnitId
        extraData.extras = mediationData
        extraData.placementId = placementId
        extraData.adSdk = adNetworkSdk
        // Unlike the banner adapter, the handle stays local, and only its mediated ad is kept in
        // the adapter field.
        val adHandle = AdNetworkFactory
            .createAdapterForSdk(createAdapter(adObject, extraData, adLoadCallback))
        adapter = adHandle?.getMediatedAd()
        // The return inside let leaves verifyAd itself, so DO_NOT_WAIT below is reached only when
        // no mediated ad was produced.
        adapter?.let { adapter ->
            adapter.onAdLoaded(adHandle?.getAdNetworkParams()?.adView)
            return adapter.verificationStatus
        }
        return VerificationStatus.DO_NOT_WAIT
    }

    /**
     * The inner return true ends the function directly, the same as yielding true from the if
     * branch.
     */
    private fun reportNotVerified(adNetworkSdk: AdSdk, adObject: Any?): Boolean {
        val reason = getVerificationReason(adNetworkSdk)
        return if (reason != null) {
            qualityListenerRef?.onAdNotVerified(
                adObject,
                AdFormat.INTERSTITIAL,
                reason,
                adNetworkSdk.id,
                adNetworkSdk.name,
                System.currentTimeMillis()
            )
            return true
        } else {
            false
        }
    }

    override fun startVerification(
        adObject: Any,
        adDataObject: String?,
        adNetworkSdk: AdSdk,
        networkAdUnit: String?,
        placementId: String?,
        adUnitId: String?,
        mediationUnitId: String?,
        mediationData: Map<String, Any?>?,
        adQualityListener: AdQualityListener?
    ) {
        super.startVerification(
            adObject,
            adDataObject,
            adNetworkSdk,
            networkAdUnit,
            placementId,
            adUnitId,
            mediationUnitId,
            mediationData,
            adQualityListener
        )
        // This is a no-op unless verifyAd has already created an adapter.
        adapter?.setAdObject(adObject)
    }
}
