/*
 * Verifies custom-mediated banners on top of BaseAdController, refusing to go on when the debug
 * config says the build is not in debug. verifyAd runs the superclass step, checks that gate, and
 * reports any verification reason through reportNotVerified. It then builds a MediatorExtraData
 * and asks AdNetworkFactory for the handle and mediated ad. startVerification later passes the ad
 * object to whatever adapter verifyAd left.
 */
package p.haeg.adapter

import com.appharbr.sdk.adapter.AdQualityListener
import com.appharbr.sdk.adapter.VerificationStatus
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat

class CustomBannerAdapter(mediationParams: MediationParams) :
    BaseAdController<Any>(mediationParams) {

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

        // The gate only blocks when a debug config exists and reports non-debug; a missing
        // configuration or debug config lets verification continue.
        AdSdkManager.configuration?.getDebugConfig()?.let { customConfig ->
            if (!customConfig.isDebug()) {
                ErrorLogger.log("Custom Mediation Should Run Only On Debug")
                return VerificationStatus.DO_NOT_WAIT
            }
        }

        val adIdSafe = adId
        val adSdkSafe = adNetworkSdk

        if (reportNotVerified(adSdkSafe, adObject)) {
            return VerificationStatus.DO_NOT_WAIT
        }

        // A null adUnit becomes an empty event id, and createAdParams ignores adId. The
        // assignments below overwrite the CUSTOM SDK it sets with adNetworkSdk.
        val adParams = createAdParams(adObject, adUnit ?: "", adIdSafe)
        adParams.adId = adIdSafe
        adParams.mediationUnitId = mediationId ?: impressionId
        adParams.extras = mediationData
        adParams.placementId = adParam
        adParams.mediatorSdk = adSdkSafe

        val fetchedAdapter = AdNetworkFactory
            .createAdapterForSdk(createAdapter(adObject, adParams, listener))
        // Both fields are assigned even when the factory returns null, so a failed lookup clears
        // any adapter left from an earlier call.
        adHandle = fetchedAdapter
        adapter = fetchedAdapter?.getMediatedAd()
        adapter?.onAdLoaded(adHandle?.weakRef?.get())
        return adapter?.verificationStatus ?: VerificationStatus.DO_NOT_WAIT

    }

    /**
     * Reports the problem as a BANNER with the SDK id, name and current wall-clock millis. Returns
     * true even when no quality listener is set.
     */
    fun reportNotVerified(
        adNetworkSdk: AdSdk,
        adObject: Any?
    ): Boolean {
        val problem = getVerificationReason(adNetworkSdk)
        if (problem != null) {
            qualityListenerRef?.onAdNotVerified(
                adObject,
                AdFormat.BANNER,
                problem,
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
        return MediatorExtraData(AdSdk.CUSTOM, view, AdFormat.BANNER, eventId)
    }

}
