/*
 * Verifies a Yandex banner under direct mediation. verifyAd either reports the ad as not verified
 * and returns DO_NOT_WAIT, or wraps the ad in MediatorExtraData and builds network params. It then
 * has AdNetworkFactory create a handle, stores the handle's mediated ad as the current adapter and
 * returns that adapter's status. startVerification has to follow verifyAd, since it only hands the
 * ad object to that stored adapter.
 */
package p.haeg.adapter

import com.appharbr.sdk.adapter.AdQualityListener
import com.appharbr.sdk.adapter.DirectMediationAdNotVerifyReason
import com.appharbr.sdk.adapter.VerificationStatus
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat

class YandexBannerVerificationAdapter(
    mediationParams: MediationParams
) : BaseAdController<Any>(mediationParams) {

    override fun verifyAd(
        adObject: Any,
        adUnits: String?,
        adNetworkSdk: AdSdk,
        mediationAdapterName: String?,
        mediationAdapterVersion: String?,
        sdkVersion: String?,
        networkAdUnit: String?,
        targetingParams: Map<String, Any?>?,
        verificationListener: AdVerificationListener?,
    ): VerificationStatus? {
        // The base result is not used; the status returned comes from the steps below.
        super.verifyAd(
            adObject,
            adUnits,
            adNetworkSdk,
            mediationAdapterName,
            mediationAdapterVersion,
            sdkVersion,
            networkAdUnit,
            targetingParams,
            verificationListener
        )

        // If this SDK can't be verified, the listener is told why and DO_NOT_WAIT is returned
        // without building an adapter.
        if (shouldSkipVerification(adNetworkSdk, adObject)) return VerificationStatus.DO_NOT_WAIT

        // A null adapter name becomes an empty string.
        val netAd = createAdWrapper(adObject, mediationAdapterName ?: "", adUnits)
        // The wrapper's fields come straight from the call's arguments: adId from adUnits,
        // placementId from mediationAdapterVersion and mediatorSdk from adNetworkSdk.
        netAd.adId = adUnits
        // Falls back to sdkVersion when networkAdUnit is null.
        netAd.mediationUnitId = networkAdUnit ?: sdkVersion
        netAd.extras = targetingParams
        netAd.placementId = mediationAdapterVersion
        netAd.mediatorSdk = adNetworkSdk

        // createAdapter bundles the ad, the filled wrapper and the listener into the params the
        // factory reads.
        val adPara = createAdapter(
            adObject,
            netAd,
            verificationListener
        )

        // Both are kept on the instance; startVerification reads adapter later.
        adHandle = AdNetworkFactory.createAdapterForSdk(adPara)
        adapter = adHandle?.getMediatedAd()
        // The handle's weakly held ad goes to onAdLoaded, or null if it has been collected.
        adapter?.onAdLoaded(adHandle?.weakRef?.get())
        // DO_NOT_WAIT also when no adapter was created.
        return adapter?.verificationStatus ?: VerificationStatus.DO_NOT_WAIT
    }

    /**
     * getVerificationReason decides: a non-null reason means the SDK is skipped, and null means it
     * is verified.
     */
    private fun shouldSkipVerification(adNetworkSdk: AdSdk, ad: Any?): Boolean {
        val reason: DirectMediationAdNotVerifyReason? = getVerificationReason(adNetworkSdk)
        if (reason != null) {
            // Always reported as BANNER with the current wall-clock time; returns true even with
            // no listener set.
            qualityListenerRef?.onAdNotVerified(
                ad,
                AdFormat.BANNER,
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
        adObject: Any,
        adUnits: String?,
        adNetworkSdk: AdSdk,
        mediationAdapterName: String?,
        mediationAdapterVersion: String?,
        sdkVersion: String?,
        networkAdUnit: String?,
        targetingParams: Map<String, Any?>?,
        verificationListener: AdQualityListener?
    ) {
        super.startVerification(
            adObject,
            adUnits,
            adNetworkSdk,
            mediationAdapterName,
            mediationAdapterVersion,
            sdkVersion,
            networkAdUnit,
            targetingParams,
            verificationListener
        )
        // Does nothing unless verifyAd created an adapter first.
        adapter?.setAdObject(adObject)
    }

    /**
     * Builds the mediator data as a Yandex banner from the view, with adType as its last argument.
     */
    fun createAdWrapper(
        view: Any,
        adType: String,
        extra: Any?
    ) = MediatorExtraData(AdSdk.YANDEX, view, AdFormat.BANNER, adType)

}
