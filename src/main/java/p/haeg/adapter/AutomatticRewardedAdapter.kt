/*
 * Verifies rewarded ads on top of BaseAdController. verifyAd runs the superclass step, then stops
 * with DO_NOT_WAIT if getVerificationReason reports a problem, which reportNotVerified passes to
 * the quality listener. Otherwise it fills a MediatorExtraData and asks AdNetworkFactory for a
 * handle whose mediated ad becomes adapter. startVerification then hands the ad object to that
 * adapter, so it only acts after verifyAd has set one; adHandle, adapter and qualityListenerRef
 * are state inherited from the base class.
 */
package p.haeg.adapter

import com.appharbr.sdk.adapter.AdQualityListener
import com.appharbr.sdk.adapter.VerificationStatus
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat

class AutomatticRewardedAdapter(mediationParams: MediationParams) : BaseAdController<Any>(mediationParams) {

    override fun verifyAd(
        adObject: Any,
        adId: String?,
        adNetworkSdk: AdSdk,
        adUnit: String?,
        adParam: String?,
        impressionId: String?,
        mediationId: String?,
        mediationData: Map<String, Any?>?,
        listener: AdVerificationListener?
    ): VerificationStatus {
        super.verifyAd(
            adObject,
            adId,
            adNetworkSdk,
            adUnit,
            adParam,
            impressionId,
            mediationId,
            mediationData,
            listener
        )
        if (reportNotVerified(adNetworkSdk, adObject)) {
            return VerificationStatus.DO_NOT_WAIT
        }
        // A null adUnit becomes an empty event id, and adId is accepted by createAdParams but not
        // used there.
        val adParams = createAdParams(adObject, adUnit ?: "", adId)
        adParams.adId = adId
        adParams.mediationUnitId = mediationId ?: impressionId
        adParams.extras = mediationData
        adParams.placementId = adParam
        // This overwrites the fixed SDK chosen in createAdParams with the one the caller passed.
        adParams.mediatorSdk = adNetworkSdk
        // Factory may return null when no handler fits; then adHandle becomes null, adapter is
        // left as it was, and the caller gets DO_NOT_WAIT.
        adHandle = AdNetworkFactory.createAdapterForSdk(createAdapter(adObject, adParams, listener))?.also { adHandle ->
            adapter = adHandle.getMediatedAd()
            adapter?.onAdLoaded(adHandle.weakRef.get())
            // Because also is inline, this return leaves verifyAd itself with the adapter's
            // status.
            return adapter?.verificationStatus ?: VerificationStatus.DO_NOT_WAIT
        }
        return VerificationStatus.DO_NOT_WAIT
    }

    /**
     * Returns true whenever a reason exists, even if no quality listener is set to hear about it.
     */
    fun reportNotVerified(adNetworkSdk: AdSdk, adObject: Any?): Boolean {
        val problemType = getVerificationReason(adNetworkSdk)
        if (problemType != null) {
            qualityListenerRef?.onAdNotVerified(
                adObject,
                AdFormat.REWARDED,
                problemType,
                adNetworkSdk.id.toInt(),
                adNetworkSdk.getName(),
                System.currentTimeMillis()
            )
            return true
        }
        return false
    }

    override fun startVerification(
        adObject: Any,
        adId: String?,
        adNetworkSdk: AdSdk,
        adUnit: String?,
        adParam: String?,
        impressionId: String?,
        mediationId: String?,
        mediationData: Map<String, Any?>?,
        listener: AdQualityListener?
    ) {
        super.startVerification(
            adObject,
            adId,
            adNetworkSdk,
            adUnit,
            adParam,
            impressionId,
            mediationId,
            mediationData,
            listener
        )
        adapter?.setAdObject(adObject)
    }

    fun createAdParams(view: Any, eventId: String, adModel: Any?): MediatorExtraData {
        return MediatorExtraData(AdSdk.AUTOMATTIC, view, AdFormat.REWARDED, eventId)
    }
}
