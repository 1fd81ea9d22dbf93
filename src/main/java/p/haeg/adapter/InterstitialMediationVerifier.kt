/*
 * Verifies interstitial ads that arrive from a mediation layer. verifyAd first reports and stops
 * for SDKs that have a not-verified reason. Otherwise it builds mediator data, asks
 * AdNetworkFactory for an adapter and returns that adapter's status. startVerification later hands
 * the ad object to whichever adapter the last verifyAd left, and DO_NOT_WAIT is returned when no
 * adapter is made.
 */
package p.haeg.adapter

import com.appharbr.sdk.adapter.AdQualityListener
import com.appharbr.sdk.adapter.VerificationStatus
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat

class InterstitialMediationVerifier(mediationParams: MediationParams) : BaseAdController<Any>(mediationParams) {

    override fun verifyAd(
        adObject: Any,
        providerName: String?,
        adNetworkSdk: AdSdk,
        screenModel: String?,
        appId: String?,
        mediatingSdkName: String?,
        mediationVersion: String?,
        extraData: Map<String, Any?>?,
        callback: AdVerificationListener?,
    ): VerificationStatus {
        super.verifyAd(
            adObject,
            providerName,
            adNetworkSdk,
            screenModel,
            appId,
            mediatingSdkName,
            mediationVersion,
            extraData,
            callback
        )

        // This return comes before any adapter is built, so the adapter from an earlier call stays
        // in place.
        if (reportIfNotVerifiable(adNetworkSdk, adObject)) {
            return VerificationStatus.DO_NOT_WAIT
        }

        // A null screen model becomes an empty string and is passed as the banner size; the data
        // is always created as XMEDIATOR with INTERSTITIAL format.
        val mediatorData = createMediatorData(adObject, screenModel ?: "", providerName)
        mediatorData.adId = providerName
        // The mediation version wins; the mediating SDK name is used only when the version is
        // null.
        mediatorData.mediationUnitId = mediationVersion ?: mediatingSdkName
        mediatorData.extras = extraData
        mediatorData.placementId = appId
        mediatorData.adSdk = adNetworkSdk

        val result = AdNetworkFactory.createAdapterForSdk(
            createAdapter(
                adObject,
                mediatorData,
                callback
            )
        )
        // adapter is replaced on every call and may become null when no adapter matches the
        // SDK.
        adapter = result?.getMediatedAd()
        adapter?.let {
            it.onAdLoaded(result?.getAdNetworkParams()?.adView)
            return it.verificationStatus
        }

        return VerificationStatus.DO_NOT_WAIT
    }

    private fun reportIfNotVerifiable(sdk: AdSdk, adObject: Any): Boolean {
        // A non-null reason means the ad is not verified. The quality listener, if set, gets the
        // SDK id, the name and the current time, and true is returned even when no listener is
        // set.
        getVerificationReason(sdk)?.let { reason ->
            qualityListenerRef?.onAdNotVerified(
                adObject,
                AdFormat.INTERSTITIAL,
                reason,
                sdk.id.toInt(),
                sdk.name,
                System.currentTimeMillis()
            )
            return true
        }
        return false
    }

    override fun startVerification(
        adObject: Any,
        screenModel: String?,
        adNetworkSdk: AdSdk,
        appId: String?,
        providerName: String?,
        mediatingSdkName: String?,
        mediationVersion: String?,
        extraData: Map<String, Any?>?,
        listener: AdQualityListener?,
    ) {
        super.startVerification(
            adObject,
            screenModel,
            adNetworkSdk,
            appId,
            providerName,
            mediatingSdkName,
            mediationVersion,
            extraData,
            listener
        )
        adapter?.setAdObject(adObject)

    }

    fun createMediatorData(
        view: Any,
        bannerSize: String?,
        adNetworkSdk: Any?,
    ): MediatorExtraData {
        return MediatorExtraData(AdSdk.XMEDIATOR, view, AdFormat.INTERSTITIAL, bannerSize)
    }
}
