/*
 * Verifies custom-mediation ads in the interstitial format. verifyAd stops early outside debug
 * builds or when the SDK has a not-verified reason. Otherwise it packs its arguments into
 * MediatorExtraData, has the network factory build a handle, keeps the handle's mediated ad and
 * returns that ad's status. startVerification later hands the ad object to the same mediated ad.
 */
package p.haeg.adapter

import com.appharbr.sdk.adapter.AdQualityListener
import com.appharbr.sdk.adapter.VerificationStatus
import com.appharbr.sdk.adapter.VerificationStatus.DO_NOT_WAIT
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat

/**
 * Verifies custom-mediation interstitials, as CustomMediationRewardedAdapter does rewarded ones.
 */
class CustomMediationAdapter(mediationParams: MediationParams) :
    BaseAdController<Any>(mediationParams) {

    override fun verifyAd(
        adObject: Any, placementId: String?, adNetworkSdk: AdSdk,
        version: String?, moduleVersion: String?, mediationId: String?,
        keywords: String?, extraData: Map<String, Any?>?,
        verificationListener: AdVerificationListener?
    ): VerificationStatus {
        super.verifyAd(
            adObject, placementId, adNetworkSdk, version, moduleVersion,
            mediationId, keywords, extraData, verificationListener
        )

        // Custom mediation is only allowed in debug builds.
        AdSdkManager.configuration?.getDebugConfig()?.let { debug ->
            if (!debug.isDebug) {
                ErrorLogger.log("Custom Mediation Should Run Only On Debug")
                return DO_NOT_WAIT
            }
        }

        // Also reached when no configuration or debug config exists, since the debug check above
        // only runs when both are present.
        if (reportNotVerified(adNetworkSdk, adObject)) {
            return DO_NOT_WAIT
        }

        val verificationEvent =
            MediatorExtraData(AdSdk.CUSTOM, adObject, AdFormat.INTERSTITIAL, version ?: "").apply {
                adId = placementId
                mediationUnitId = keywords ?: mediationId
                extras = extraData
                this.placementId = moduleVersion
                adSdk = adNetworkSdk
            }

        val adHandle = AdNetworkFactory.createAdapterForSdk(
            createAdapter(adObject, verificationEvent, verificationListener)
        )
        // Both fields are assigned even when null, so a failed creation clears the earlier handle
        // and adapter.
        this.adHandle = adHandle
        adapter = adHandle?.getMediatedAd()
        // The mediated ad receives the ad behind the handle's weak reference, which is null once
        // that ad is collected.
        adapter?.onAdLoaded(adHandle?.weakRef?.get())
        return adapter?.verificationStatus ?: DO_NOT_WAIT
    }

    /**
     * Returns true after reporting, so the caller must stop.
     */
    fun reportNotVerified(adNetworkSdk: AdSdk, adObject: Any?): Boolean {
        // With no reason, nothing is reported and false is returned.
        val reason = getVerificationReason(adNetworkSdk) ?: return false
        qualityListenerRef?.onAdNotVerified(
            adObject,
            AdFormat.INTERSTITIAL,
            reason,
            adNetworkSdk.id,
            adNetworkSdk.getName(),
            System.currentTimeMillis()
        )
        return true
    }

    override fun startVerification(
        adObject: Any, placementId: String?, adNetworkSdk: AdSdk,
        version: String?, moduleVersion: String?, mediationId: String?,
        keywords: String?, extra: Map<String, Any?>?,
        qualityListener: AdQualityListener?
    ) {
        super.startVerification(
            adObject, placementId, adNetworkSdk,
            version, moduleVersion, mediationId, keywords, extra, qualityListener
        )
        // Does nothing while adapter is null.
        adapter?.setAdObject(adObject)
    }
}
