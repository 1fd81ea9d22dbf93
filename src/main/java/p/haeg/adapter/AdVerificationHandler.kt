/*
 * Verifies a banner ad reached through a mediator and reports a status saying whether to wait for
 * the result. verifyAd first runs the base verification, then asks getVerificationReason for a
 * reason not to verify this SDK. If there is one, it reports the ad as not verified and stops.
 * Otherwise it builds MediatorExtraData, turns it into an adapter config, creates an ad handle and
 * its mediated ad, and returns that ad's status. adHandle and adapter are fields, so verifyAd has
 * to run before startVerification for the ad object to reach the adapter.
 */
package p.haeg.adapter

import com.appharbr.sdk.adapter.AdQualityListener
import com.appharbr.sdk.adapter.DirectMediationAdNotVerifyReason
import com.appharbr.sdk.adapter.VerificationStatus
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat

class AdVerificationHandler(mediationParams: MediationParams) : BaseAdController<Any>(mediationParams) {

    override fun verifyAd(
        adObject: Any,
        adUnitId: String?,
        adNetworkSdk: AdSdk,
        classOwnerString: String?,
        methodName: String?,
        classMethodName: String?,
        adNetworkString: String?,
        networkInfo: Map<String, Any?>?,
        adVerificationListener: AdVerificationListener?
    ): VerificationStatus? {

        super.verifyAd(
            adObject,
            adUnitId,
            adNetworkSdk,
            classOwnerString,
            methodName,
            classMethodName,
            adNetworkString,
            networkInfo,
            adVerificationListener
        )
        // When a reason is found, no ad data, handle or adapter is built, and adHandle and adapter
        // keep whatever they held before.
        if (rejectUnverified(adNetworkSdk, adObject)) {
            return VerificationStatus.DO_NOT_WAIT
        }

        val networkAd = createNetworkAd(adObject, classOwnerString ?: "", adUnitId)
        networkAd.adId = adUnitId
        // Prefers adNetworkString and falls back to classMethodName; if both are null,
        // mediationUnitId is null.
        networkAd.mediationUnitId = adNetworkString ?: classMethodName
        networkAd.extras = networkInfo
        networkAd.placementId = methodName
        networkAd.adSdk = adNetworkSdk

        val config = createAdapter(adObject, networkAd, adVerificationListener)

        // Stored in fields so that startVerification can later pass the ad object to the same
        // adapter.
        adHandle = AdNetworkFactory.createAdapterForSdk(config)
        adapter = adHandle?.getMediatedAd()

        // With no mediated ad this returns DO_NOT_WAIT. onAdLoaded receives whatever the handle's
        // weak reference still holds, which may be null.
        return adapter?.let { ad ->
            ad.onAdLoaded(adHandle?.weakRef?.get())
            ad.verificationStatus
        } ?: VerificationStatus.DO_NOT_WAIT
    }

    /**
     * Reports the ad as not verified when the SDK has a reason not to verify it.
     */
    private fun rejectUnverified(adNetworkSdk: AdSdk, adObject: Any): Boolean {
        // A null reason lets verification go on. Any reason is reported with BANNER format and the
        // current time in milliseconds, and true is returned even if qualityListenerRef is null
        // and nothing gets reported.
        val reason: DirectMediationAdNotVerifyReason? = getVerificationReason(adNetworkSdk)
        return if (reason != null) {
            qualityListenerRef?.onAdNotVerified(
                adObject, AdFormat.BANNER, reason, adNetworkSdk.id,
                adNetworkSdk.getName(), System.currentTimeMillis()
            )
            true
        } else {
            false
        }
    }

    override fun startVerification(
        adObject: Any,
        adUnitId: String?,
        adNetworkSdk: AdSdk,
        classOwnerString: String?,
        methodName: String?,
        classMethodName: String?,
        adNetworkString: String?,
        networkInfo: Map<String, Any?>?,
        adQualityListener: AdQualityListener?
    ) {
        super.startVerification(
            adObject, adUnitId, adNetworkSdk,
            classOwnerString, methodName, classMethodName,
            adNetworkString, networkInfo, adQualityListener
        )
        // If verifyAd created no adapter, the ad object is not passed on.
        adapter?.setAdObject(adObject)
    }

    fun createNetworkAd(view: Any, adNetworkString: String?, adUnitId: Any?): MediatorExtraData {
        // SDK and format are always XMEDIATOR and BANNER. adUnitId is ignored here because
        // verifyAd sets it afterwards as adId.
        return MediatorExtraData(AdSdk.XMEDIATOR, view, AdFormat.BANNER, adNetworkString)
    }
}
