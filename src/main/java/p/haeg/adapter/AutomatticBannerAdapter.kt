/*
 * Verifies Automattic banner ads. verifyAd first runs the base checks. If a not-verified reason
 * exists, it reports it and stops with DO_NOT_WAIT. Otherwise it builds a MediatorExtraData,
 * passes it through createAdapter and AdNetworkFactory.createAdapterForSdk, stores the handle and
 * the mediated ad, and returns that ad's status. startVerification later hands the ad object to
 * the mediated ad that verifyAd stored in adapter.
 */
package p.haeg.adapter

import com.appharbr.sdk.adapter.AdQualityListener
import com.appharbr.sdk.adapter.VerificationStatus
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat

class AutomatticBannerAdapter(mediationParams: MediationParams) : BaseAdController<Any>(mediationParams) {

    override fun verifyAd(
        adObject: Any,
        placementId: String?,
        adNetworkSdk: AdSdk,
        networkAdUnitId: String?,
        sdkParams: String?,
        adUnitId: String?,
        configurationId: String?,
        adFormatParams: Map<String, Any?>?,
        verificationListener: AdVerificationListener?
    ): VerificationStatus {
        super.verifyAd(
            adObject,
            placementId,
            adNetworkSdk,
            networkAdUnitId,
            sdkParams,
            adUnitId,
            configurationId,
            adFormatParams,
            verificationListener
        )

        // A non-null reason means the ad has been reported as not verified, and no adapter is
        // built.
        if (notifyIfNotVerified(adNetworkSdk, adObject)) return VerificationStatus.DO_NOT_WAIT

        val verificationStatus = p.haeg.adapter.AdNetworkFactory.createAdapterForSdk(
            createAdapter(
                adObject,
                createAdParams(
                    adObject,
                    networkAdUnitId ?: "",
                    placementId
                ).apply {
                    // The fields cross over: adId receives placementId, while the params'
                    // placementId receives sdkParams.
                    this.adId = placementId
                    // configurationId wins, and adUnitId is used only when configurationId is
                    // null.
                    this.mediationUnitId = configurationId ?: adUnitId
                    extras = adFormatParams
                    this.placementId = sdkParams
                    mediatorSdk = adNetworkSdk
                },
                verificationListener
            )
        ).also { adHandle = it }
            ?.getMediatedAd().also {
                // The view comes from the handle's weak reference, so it can be null once the view
                // has been collected.
                it?.onAdLoaded(adHandle?.weakRef?.get())
                // This runs on null too, since it is not a safe call. A failed build therefore
                // clears adapter, and adHandle is likewise overwritten with null.
                adapter = it
            }
            ?.verificationStatus

        // Any null along the chain, such as no handle or no mediated ad, gives DO_NOT_WAIT.
        return verificationStatus ?: VerificationStatus.DO_NOT_WAIT
    }

    private fun notifyIfNotVerified(
        adNetworkSdk: AdSdk,
        adObject: Any
    ): Boolean {
        // Returns true whenever a reason exists. This holds even if qualityListenerRef is null and
        // nobody is notified.
        return getVerificationReason(adNetworkSdk)
            ?.also { reason ->
                qualityListenerRef?.onAdNotVerified(
                    adObject,
                    AdFormat.BANNER,
                    reason,
                    adNetworkSdk.id.toInt(),
                    adNetworkSdk.name,
                    System.currentTimeMillis()
                )
            } != null
    }

    override fun startVerification(
        adObject: Any,
        placementId: String?,
        adNetworkSdk: AdSdk,
        networkAdUnitId: String?,
        sdkParams: String?,
        adUnitId: String?,
        configurationId: String?,
        extras: Map<String, Any?>?,
        qualityListener: AdQualityListener?
    ) {
        super.startVerification(
            adObject,
            placementId,
            adNetworkSdk,
            networkAdUnitId,
            sdkParams,
            adUnitId,
            configurationId,
            extras,
            qualityListener
        )

        // Runs after the base call, and does nothing if verifyAd left no mediated ad.
        adapter?.setAdObject(adObject)
    }

    /**
     * Fixes the SDK to AUTOMATTIC and the format to BANNER. Callers set the remaining fields on
     * the returned object.
     */
    private fun createAdParams(
        view: Any,
        adNetworkUnitId: String?,
        placementId: Any?
    ) =
        MediatorExtraData(
            AdSdk.AUTOMATTIC,
            view,
            AdFormat.BANNER,
            adNetworkUnitId
        )

}
