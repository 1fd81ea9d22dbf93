/*
 * Verifies custom-mediation ads in the rewarded format. verifyAd lets the base class run, refuses
 * outside debug builds, and reports and stops when the SDK has a not-verified reason. Otherwise it
 * builds MediatorExtraData, asks the network factory for a handle and returns its mediated ad's
 * status. startVerification later passes the ad object to the mediated ad kept here.
 */
package p.haeg.adapter

import com.appharbr.sdk.adapter.AdQualityListener
import com.appharbr.sdk.adapter.VerificationStatus
import com.appharbr.sdk.adapter.VerificationStatus.DO_NOT_WAIT
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat

class CustomMediationRewardedAdapter(mediationParams: MediationParams) :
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

        // Custom mediation is only allowed in debug builds; a missing configuration or missing
        // debug info lets verification continue.
        val adSdkConfiguration = AdSdkManager.configuration
        if (adSdkConfiguration != null) {
            val debug = adSdkConfiguration.getDebugConfig()
            if (debug != null && !debug.isDebug) {
                ErrorLogger.log("Custom Mediation Should Run Only On Debug")
                return DO_NOT_WAIT
            }
        }

        // If the SDK yields a not-verified reason, the listener is told and no handle is created.
        if (reportNotVerified(adNetworkSdk, adObject)) {
            return DO_NOT_WAIT
        }

        // An absent version becomes an empty string; the placement falls back to the mediation id
        // when keywords are null.
        val verificationEvent =
            createVerificationEvent(adObject, version ?: "", placementId).apply {
                adId = placementId
                mediationUnitId = keywords ?: mediationId
                extras = extraData
                this.placementId = moduleVersion
                adSdk = adNetworkSdk
            }

        // The factory may give no handle, and every use below allows for that.
        val adHandle = AdNetworkFactory.createAdapterForSdk(
            createAdapter(
                adObject,
                verificationEvent,
                verificationListener
            )
        )
        // The handle is stored even when null, so a failed creation clears any earlier handle.
        this.adHandle = adHandle
        val mediatedAd = adHandle?.getMediatedAd()
        // The handler is only replaced when an ad handle was created
        if (adHandle != null) {
            // A handle without a mediated ad still sets adapter to null.
            this.adapter = mediatedAd
        }

        // With no mediated ad, the caller is told not to wait; otherwise the load data is
        // delivered before the status is read.
        return mediatedAd?.let {
            // The handle's weak reference may already be cleared, in which case onAdLoaded gets
            // null.
            mediatedAd.onAdLoaded(adHandle?.weakRef?.get())
            mediatedAd.verificationStatus
        } ?: run {
            return@run DO_NOT_WAIT
        }
    }

    /**
     * Returns true after reporting, so the caller must stop; the report always uses the rewarded
     * format.
     */
    fun reportNotVerified(adNetworkSdk: AdSdk, adObject: Any?): Boolean {
        // A reason leads to exactly one report and true; no reason leaves the listener untouched.
        val reason = getVerificationReason(adNetworkSdk)
        if (reason != null) {
            // The report is stamped with the current time in milliseconds since the epoch, and
            // nothing is sent when no quality listener is held.
            qualityListenerRef?.onAdNotVerified(
                adObject,
                AdFormat.REWARDED,
                reason,
                adNetworkSdk.id,
                adNetworkSdk.getName(),
                System.currentTimeMillis()
            )
            return true
        }
        return false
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
        // Runs after the base class so the current handler receives the ad object; with no handler
        // this does nothing.
        adapter?.setAdObject(adObject)
    }

    /**
     * The tag is ignored; events are always custom SDK, rewarded format.
     */
    fun createVerificationEvent(view: Any, version: String, tag: Any?): MediatorExtraData =
        MediatorExtraData(AdSdk.CUSTOM, view, AdFormat.REWARDED, version)

}
