/*
 * Verifies AdMost banner ads by wrapping the ad in MediatorExtraData, turning that into a handle
 * through AdNetworkFactory, and asking the handle's mediated ad for a VerificationStatus. verifyAd
 * runs the base controller's check first. It then stops with DO_NOT_WAIT whenever
 * getVerificationReason reports a reason. The adapter field set by verifyAd is what
 * startVerification later passes the ad object to, so verifyAd has to run first for that step to
 * do anything.
 */
package p.haeg.adapter

import com.appharbr.sdk.adapter.AdQualityListener
import com.appharbr.sdk.adapter.VerificationStatus
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat

class AdMostBannerAdapter(mediationParams: MediationParams) : BaseAdController<Any>(mediationParams) {

    /**
     * Always tags the wrapper as an AdMost banner keyed by adUnitId; verifyAd overwrites adSdk
     * afterwards.
     */
    fun createAdWrapper(adObject: Any, adUnitId: String?, adView: Any?): MediatorExtraData {
        return MediatorExtraData(
            AdSdk.ADMOST,
            adObject,
            AdFormat.BANNER,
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
        // In this case the listener has already been told, and no handle or adapter is built on
        // this call.
        if (reportNotVerified(adNetworkSdk, adObject)) return VerificationStatus.DO_NOT_WAIT
        // A null network unit becomes "". With mediationUnitId null and adUnitId "u1",
        // mediationUnitId below ends as "u1".
        val extraData = createAdWrapper(adObject, networkAdUnit ?: "", adDataObject)
        extraData.adId = adDataObject
        extraData.mediationUnitId = mediationUnitId ?: adUnitId
        extraData.extras = mediationData
        extraData.placementId = placementId
        extraData.adSdk = adNetworkSdk
        // The handle is kept in a field, so it outlives this call.
        adHandle = AdNetworkFactory
            .createAdapterForSdk(createAdapter(adObject, extraData, adLoadCallback))
        adapter = adHandle?.getMediatedAd()
        var status: VerificationStatus? = null
        if (adapter != null) {
            // The weak reference may already be cleared, in which case onAdLoaded receives null.
            adapter?.onAdLoaded(adHandle?.weakRef?.get())
            status = adapter?.getVerificationStatus()
        }
        // Covers both a missing mediated ad and one that reports no status.
        if (status == null) {
            status = VerificationStatus.DO_NOT_WAIT
        }

        return status
    }

    /**
     * Yields true only for a non-null reason, after reporting the ad, banner format, the SDK's id
     * and name, and the current epoch milliseconds.
     */
    private fun reportNotVerified(adNetworkSdk: AdSdk, adObject: Any?): Boolean {
        val reason = getVerificationReason(adNetworkSdk)
        return if (reason != null) {
            qualityListenerRef?.onAdNotVerified(
                adObject,
                AdFormat.BANNER,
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
        // Without an adapter from an earlier verifyAd, only the base logic runs.
        adapter?.setAdObject(adObject)
    }
}
