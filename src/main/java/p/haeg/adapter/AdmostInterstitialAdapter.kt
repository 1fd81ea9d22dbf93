/*
 * Verifies a mediated AdMost interstitial in two steps. verifyAd runs the base checks and stops
 * early, reporting to the quality listener, when the SDK has a not-verified reason. Otherwise it
 * builds MediatorExtraData, creates an adapter through AdNetworkFactory and tells that adapter the
 * ad has loaded. startVerification later passes the shown ad object to the same adapter. adHandle
 * and adapter carry state from the first call to the second.
 */
package p.haeg.adapter

import com.appharbr.sdk.adapter.AdQualityListener
import com.appharbr.sdk.adapter.VerificationStatus
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat

class AdmostInterstitialAdapter(
    mediationParams: MediationParams
) : BaseAdController<Any>(mediationParams) {

    /**
     * Builds the base record tagged ADMOST and INTERSTITIAL. verifyAd then overwrites its id
     * fields.
     */
    fun createAdData(view: Any, adId: String?, placement: Any?): MediatorExtraData {
        return MediatorExtraData(AdSdk.ADMOST, view, AdFormat.INTERSTITIAL, adId)
    }

    override fun verifyAd(
        adObject: Any,
        placement: String?,
        adNetworkSdk: AdSdk,
        adId: String?,
        creativeId: String?,
        networkPlacement: String?,
        adUnitName: String?,
        customParams: Map<String, Any?>?,
        verificationListener: AdVerificationListener?
    ): VerificationStatus {
        super.verifyAd(
            adObject,
            placement,
            adNetworkSdk,
            adId,
            creativeId,
            networkPlacement,
            adUnitName,
            customParams,
            verificationListener
        )

        // Once a reason has been reported, no adapter is created and the caller is told not to
        // wait.
        if (reportNotVerified(adNetworkSdk, adObject)) {
            return VerificationStatus.DO_NOT_WAIT
        }
        // Null ids become empty strings. mediationUnitId prefers adUnitName and falls back to
        // networkPlacement, so a null adUnitName with networkPlacement "p1" gives "p1".
        val mediatorExtraData =
            createAdData(adObject, adId ?: "", placement).apply {
                this.adId = adId ?: ""
                this.mediationUnitId = adUnitName ?: networkPlacement
                this.extras = customParams
                this.creativeId = creativeId
                this.adSdk = adNetworkSdk
            }

        //Start verification
        adHandle = AdNetworkFactory
            .createAdapterForSdk(
                createAdapter(
                    adObject, mediatorExtraData,
                    verificationListener
                )
            )
        // Without a mediated ad, verification returns DO_NOT_WAIT.
        adapter = adHandle?.getMediatedAd()
        return if (adapter != null) {
            // onAdLoaded receives the object adHandle holds weakly, which can be null if it has
            // been collected.
            adapter!!.onAdLoaded(adHandle?.weakRef?.get())
            adapter!!.getVerificationStatus()
        } else {
            VerificationStatus.DO_NOT_WAIT
        }
    }

    /**
     * Returns true only when getVerificationReason yields a reason. It still returns true when
     * qualityListenerRef is null and no report is sent. The report includes the SDK id as an Int
     * and the current time in milliseconds.
     */
    private fun reportNotVerified(adNetworkSdk: AdSdk, adObject: Any?): Boolean {
        val reason = getVerificationReason(adNetworkSdk)
        return reason?.let {
            qualityListenerRef?.onAdNotVerified(
                adObject,
                AdFormat.INTERSTITIAL,
                reason,
                adNetworkSdk.id.toInt(),
                adNetworkSdk.name,
                System.currentTimeMillis()
            )
            true
        } ?: false
    }

    override fun startVerification(
        adObject: Any,
        placement: String?,
        adNetworkSdk: AdSdk,
        adId: String?,
        creativeId: String?,
        networkPlacement: String?,
        adUnitName: String?,
        customParams: Map<String, Any?>?,
        qualityListener: AdQualityListener?,
    ) {
        super.startVerification(
            adObject,
            placement,
            adNetworkSdk,
            adId,
            creativeId,
            networkPlacement,
            adUnitName,
            customParams,
            qualityListener
        )

        // Runs after the base handling, and does nothing if verifyAd left adapter null.
        adapter?.setAdObject(adObject)
    }
}
